/*
 * Reports the post of a video record, with a message and whether the post goes to the AS400 or
 * only pages the subfile.
 */
package com.pelladex.intview.events;

import com.pelladex.intview.enums.AS400PostType;
import com.pelladex.intview.video.VideoRecord;

import java.util.EventObject;

/**
 * Evento di post di un record video
 */
public class PostEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String messag = null;
	private AS400PostType postType = null;

	public PostEvent(String messag, VideoRecord record, AS400PostType postType) {
		// The record becomes the event source, so listeners get it back through getSource.
		super(record);
		this.messag = messag;
		this.postType = postType;
	}

	public String getMessag() {
		return messag;
	}

	public AS400PostType getPostType() {
		return postType;
	}
}
