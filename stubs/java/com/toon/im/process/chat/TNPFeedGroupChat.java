// Stand-in for the IM SDK's group chat bean (com.toon.im.process.chat.TNPFeedGroupChat): the app
// only names the type, as the group a search result may lead to.
package com.toon.im.process.chat;

public class TNPFeedGroupChat {
}
