/*
 * Picasso callback for one tile. After a picture loads on Honeycomb or later, it spins the picture
 * a full turn around its vertical axis over two seconds, with a SlideAnimationListener built from
 * this callback attached. Load errors do nothing here, leaving the error drawable set on the
 * request.
 */
package zalvolin.android.powersearch;

import android.animation.ObjectAnimator;
import android.os.Build;

import zalvolin.android.powersearch.ui.MattonellaView;

class PictureLoadCallback implements com.squareup.picasso.Callback {
	final ImageLoadTask task;
	final MattonellaView view;
	final int position;
	PictureLoadCallback(ImageLoadTask task, MattonellaView view, int position) {
		this.task = task;
		this.view = view;
		this.position = position;
	}

	@Override
	public void onSuccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(view.findViewById(R.id.picture), "rotationY", 0f, 360f);

                    anim.addListener(new SlideAnimationListener(this));
                    anim.setDuration(2000);
                    anim.setStartDelay(0);
                    anim.start();
        }
	}

	@Override
	public void onError() {
	}
	
}
