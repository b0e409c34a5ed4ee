// Stand-in for the IM SDK's common message bodies (com.toon.tnim.body.CommonBody): the text body.
package com.toon.tnim.body;

import com.toon.tnim.message.MessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonBody {

    public static class TextBody extends MessageBody {
        private final String text;

        public TextBody(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public String formatBody() {
            try {
                return new JSONObject().put("text", text).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
