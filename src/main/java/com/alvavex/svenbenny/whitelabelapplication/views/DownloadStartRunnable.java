/*
 * Creates a DownloadProgressTask for the owner's product and download id, stores it in the owner's
 * downloadTask field and executes it.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

final class DownloadStartRunnable implements Runnable {
	
	final BaseProductItemView owner;
	
	DownloadStartRunnable(BaseProductItemView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.downloadTask = new DownloadProgressTask(owner, owner.getContext().getApplicationContext(), owner.productId, owner.downloadId);
		owner.downloadTask.execute();
	}

}
