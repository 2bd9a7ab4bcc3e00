/*
 * Accumulates parsed fields into a list of Token objects. While inField is set, name, value and an
 * optional value buffer describe the field in progress. flushToken normalizes these, appends a
 * Token and resets all in-progress state.
 */
package unnamed;

import java.util.ArrayList;

public final class TokenBuilder {
    public StringBuilder buffer;
    public int depth = 1;
    public final StringBuilder text;
    public final ArrayList tokens;
    public boolean inField;
    public String name;
    public String value;
    public char quoteChar;
    public StringBuilder valueBuffer;

    public TokenBuilder() {
        this.text = new StringBuilder();
        this.tokens = new ArrayList();
        this.inField = false;
    }

    public final void flushToken() {
        // With no field open, a flush does nothing, so repeated flushes never add empty tokens.
        if (!this.inField) {
            return;
        }
        String normalizedValue = TextUtil.normalize(this.value);
        StringBuilder sb2 = this.valueBuffer;
        String bufferedValue = sb2 != null ? TextUtil.normalize(sb2.toString()) : null;
        String tokenName = this.name;
        Token token = new Token();
        token.name = tokenName;
        token.value = normalizedValue;
        token.bufferedValue = bufferedValue;
        this.tokens.add(token);
        this.buffer = null;
        this.inField = false;
        this.name = null;
        this.value = null;
        this.valueBuffer = null;
    }
}
