/*
 * Splits a text into tokens, keeping delimiters as tokens, and passes candidate words to
 * WordRegistry. Only tokens between an opening and a closing marker token are examined. Blank
 * tokens, marker tokens and words that isKeyword accepts are skipped. Each remaining word is
 * registered with a boolean that depends on whether it ends in a marker or appears after a fixed
 * prefix in the text. The constructor runs the processing, so creating an instance registers the
 * words. While BaseUrlDocument.flag is nonzero, the first token is registered twice and the loop
 * stops.
 */
package obnotia.administration.renderers;

import java.util.StringTokenizer;

public class TextTokenizer {
    /**
     * isKeyword compares each entry case-insensitively with the trimmed word, so order and
     * duplicates do not affect the result.
     */
    String[] keywords = {decrypt(""), "", decrypt(""), decrypt(""), decrypt(""), "",
            decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), "",
            decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""), "", decrypt(""), decrypt(""), "", decrypt(""),
            decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), "", decrypt(""), decrypt("")};

    public TextTokenizer(String str) {
        processText(str);
    }

    public void processText(String text) {
        int flag = BaseUrlDocument.flag;
        new StringBuffer();
        // returnDelims is true, so delimiters come back as tokens, which lets single marker tokens
        // switch the active state.
        StringTokenizer stringTokenizer = new StringTokenizer(text, decrypt(""), true);
        boolean active = false;
        boolean addedLineBreak = false;
        int tokenIndex = 0;
        String lastWord = "";
        while (stringTokenizer.hasMoreTokens()) {
            String nextToken = stringTokenizer.nextToken();
            if (flag != 0) {
                WordRegistry.register(nextToken, false);
                WordRegistry.register(nextToken, true);
                break;
            }
            // Tokens are only examined after the opening delimiter and until the closing one
            if (nextToken.equals("")) {
                active = true;
            } else if (nextToken.equals("")) {
                if (addedLineBreak) {
                    addedLineBreak = false;
                }
                active = false;
            }
            // Once the closing marker has cleared active, that token and everything after it is
            // skipped until the next opening marker.
            if (!active) {
                continue;
            }
            if (nextToken.equals("") || nextToken.equals("") || nextToken.trim().equals("")) {
                continue;
            }
            // Any exception from one token is swallowed, so the remaining tokens are still
            // processed.
            try {
                int spaceIndex = nextToken.indexOf(" ");
                int markerIndex = nextToken.lastIndexOf("");
                boolean endsWithMarker = markerIndex == nextToken.length() - 1;
                int lineBreakIndex = nextToken.indexOf("\n");
                // Index checks below compare positions in the untrimmed token against the trimmed
                // length.
                int length = nextToken.trim().length();
                // Cuts the token at its first line break within that length; for example,
                // "abc\ndef" has lineBreakIndex 3 and length 7, so it becomes "abc".
                if (lineBreakIndex != -1 && lineBreakIndex < length) {
                    nextToken = nextToken.substring(0, lineBreakIndex);
                }
                String word;
                // A space within the trimmed length ends the word, so "foo bar" yields "foo".
                if (spaceIndex != -1 && spaceIndex < length) {
                    word = nextToken.substring(0, spaceIndex);
                } else if (markerIndex == -1) {
                    word = nextToken;
                } else if (markerIndex == length - 1) {
                    // A marker at the last trimmed position is dropped from the word.
                    word = nextToken.substring(0, markerIndex);
                } else {
                    word = nextToken;
                }
                // Lower-casing here is combined with equalsIgnoreCase in isKeyword, so case never
                // lets a keyword through.
                if (isKeyword(word.toLowerCase())) {
                    continue;
                }
                // Marker-ended words register with true; a word found in the text as prefix + word
                // + suffix registers with false; any other word registers with true.
                if (markerIndex != -1 && endsWithMarker) {
                    WordRegistry.register(word, true);
                } else if (text.indexOf(new StringBuffer().append(decrypt("")).append(word).append("").toString()) != -1) {
                    WordRegistry.register(word, false);
                } else {
                    WordRegistry.register(word, true);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns true for a word with either fixed prefix, a blank word, or a word that equals a
     * keyword after trimming; while flag is nonzero, only the first prefix test applies.
     */
    boolean isKeyword(String word) {
        int flag = BaseUrlDocument.flag;
        boolean startsWith = word.startsWith("");
        if (flag != 0) {
            return startsWith;
        }
        if (startsWith) {
            return true;
        }
        if (word.startsWith(decrypt(""))) {
            return true;
        }
        if (word.trim().equals("")) {
            return true;
        }
        int index = 0;
        // Linear scan over all keywords, stopping at the first match.
        while (index < this.keywords.length) {
            if (this.keywords[index].equalsIgnoreCase(word.trim())) {
                return true;
            }
            index++;
        }
        return false;
    }

    /**
     * XORs each character with a key picked by i % 5, so the same routine both encodes and
     * decodes.
     */
    private static String decrypt(String str) {
        if (str.isEmpty()) return str;
        char[] chars = str.toCharArray();
        int length = chars.length;
        int i = 0;
        // XOR every character with a repeating five-value key
        do {
            chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 43 : 63 : 93 : 30 : 36));
            i++;
        } while (i < length);
        return new String(chars);
    }
}
