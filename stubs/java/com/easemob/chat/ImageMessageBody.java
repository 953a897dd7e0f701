// Stand-in for the EaseMob (环信) chat SDK: ImageMessageBody, the picture of an IMAGE message. Sender and
// recipient share the process, so both read the picture from the sender's file.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private final String localUrl;

	public ImageMessageBody(File imageFile) {
		localUrl = imageFile.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}
}
