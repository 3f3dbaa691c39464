/*
 * Receives PostEvent notifications for posted video records, real or subfile paging.
 */
package com.pelladex.intview.listeners;

import com.pelladex.intview.events.PostEvent;

import java.util.EventListener;

public interface PostListener extends EventListener {
	void videoPost(PostEvent pe);
}
