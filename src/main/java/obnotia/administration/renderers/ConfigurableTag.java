package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

public class ConfigurableTag extends HTML.UnknownTag {

    private final StyledHtmlReader owner;

    boolean breaksFlowFlag;

    boolean blockFlag;


    /**
     * Constructs a tag with the given name.
     *
     * @param name    - the name of the tag.
     * @param breaksFlow - whether the tag breaks the flow.
     * @param block - whether the tag is a block tag.
     */
    public ConfigurableTag(StyledHtmlReader owner, String name, boolean breaksFlow, boolean block) {
        super(name);

        this.owner = owner;

        this.blockFlag = block;
        this.breaksFlowFlag = breaksFlow;
    }


    public boolean breaksFlow () {
        return breaksFlowFlag;
    }


    public boolean isBlock() {
        return blockFlag;
    }

}
