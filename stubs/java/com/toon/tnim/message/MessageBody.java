// Stand-in for the IM SDK's message body (com.toon.tnim.message.MessageBody).
package com.toon.tnim.message;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {

    /** the body as the JSON the IM server stores */
    public abstract String formatBody();
}
