package obnotia.administration.renderers;

// Tells a painter's view, on the event thread, that its background image arrived.
class RepaintTask implements Runnable {
  private final BackgroundPainter painter;

  RepaintTask(BackgroundPainter painter) {
    this.painter = painter;
  }

  public void run() {
    BackgroundPainter.preferenceChanged(painter);
  }
}
