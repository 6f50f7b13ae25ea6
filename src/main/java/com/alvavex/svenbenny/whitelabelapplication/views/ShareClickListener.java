/*
 * Shares a product's title and description, plus an image of the preview page on screen when one
 * can be produced. The image file is written once per product and page. Its source is the image
 * loader's memory cache, or else its disk cache, and it is recompressed as JPEG at quality 70. The
 * chooser is then launched from the view's context with FLAG_ACTIVITY_NEW_TASK.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.whitelabelapplication.navigation.ProductShareFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import woodland.exploremore.R;

final class ShareClickListener implements View.OnClickListener {

	final ProductPreviewItemView owner;

	ShareClickListener(ProductPreviewItemView owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// The file path depends on the product and the page shown, so an image written earlier for
		// that page is reused and not written again.
		final File imageFile = new File(ProductShareFiles.getImagePath(owner.getContext(), owner.product, owner.pager.getCurrentItem()));
		Bundle extras = new Bundle();

		if (!imageFile.exists()) {

			FileOutputStream fos = null;
			try {
				// look up the current preview image in the memory cache first, then on disk
				ImageLoader loader = ImageLoader.getInstance();
				// The pager's page index matches the index into imageUrls, because bind filled the
				// adapter from the same list the pages show.
				Bitmap imgBitmap = loader.getMemoryCache().get(owner.pagerAdapter.imageUrls.get(owner.pager.getCurrentItem()));

				if (imgBitmap == null) {
					loader = ImageLoader.getInstance();
					File img = loader.getDiscCache().get(owner.pagerAdapter.imageUrls.get(owner.pager.getCurrentItem()));
					if (img.exists()) {
						imgBitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
					}
				}

				if (imgBitmap != null) {
					// Drawing onto a new bitmap of the same size and config produces a copy to
					// compress, so the cached bitmap is left untouched.
					Bitmap bmOverlay = Bitmap.createBitmap(imgBitmap.getWidth(), imgBitmap.getHeight(), imgBitmap.getConfig());

					Canvas canvas = new Canvas(bmOverlay);
					canvas.drawBitmap(imgBitmap, 0, 0, null);

					fos = new FileOutputStream(imageFile);

					bmOverlay.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				}
			} catch (FileNotFoundException e) {
				// The share still goes ahead after a failure, as text.
				shareIntent.setType("text/plain");
			} finally {
				// Flushing and closing happen in finally, so the stream is released whether or not
				// compression ran. An IOException here is swallowed after the type is set to text.
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						shareIntent.setType("text/plain");
					}
				}
			}
		}

		// Checked again because writing may have failed or found no bitmap. Without a file, only
		// the text extra is sent.
		if (imageFile.exists()) {
			extras.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		}
		extras.putString(Intent.EXTRA_TEXT, owner.product.title+"\n\n"+owner.product.description);

		shareIntent.replaceExtras(extras);

		Intent shareIntentChooserIntent = Intent.createChooser(shareIntent, owner.getResources().getString(R.string.shareactionprovider_share_with_application));
		shareIntentChooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		owner.getContext().startActivity(shareIntentChooserIntent);

	}
}
