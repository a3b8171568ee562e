/*
 * Resolves picture URLs for a list of tiles on a background thread and places each tile on the UI
 * thread as soon as it is ready. Tiles lacking a URL get one looked up from their hint and the
 * current language, plus a position. Tiles that already have a URL are published as they are. When
 * the loop ends, the spinner is hidden and the next refresh is scheduled.
 */
package zalvolin.android.powersearch;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Random;

import zalvolin.android.powersearch.model.ShadowView;
import zalvolin.android.powersearch.helpers.SharedUtils;

class ImageSearchTask extends AsyncTask<ArrayList<ShadowView>, ShadowView, String> {

  final MainActivity activity;

  ImageSearchTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  protected String doInBackground(ArrayList<ShadowView>... params) {
    return fetchImages(params);
  }

  @Override
  protected void onPostExecute(String result) {
    finishSearch(result);
  }

  @Override
  protected void onProgressUpdate(ShadowView[] result) {
    showImage(result);
  }

  /**
   * Only params[0] is read. Cancellation is checked on the static MainActivity.imageTask, so the
   * loop breaks at the first tile seen after that task is cancelled. The return joins URLs with
   * "|||", newest first: URLs a then b give "b|||a|||".
   */
  protected String fetchImages(ArrayList<ShadowView>... params) {
    SharedUtils.log("PSearch-MAIN", "TASKPOPOLAIMG PARTITO DAVVERO con size " + params[0].size());
    String completeLabels = "";
    try {
      for (int t = 0; t < params[0].size(); t++) {
        try {
          ShadowView sv = params[0].get(t);
          // Thread.interrupted() also clears the thread's interrupt status while it is being
          // logged.
          SharedUtils.log("PSearch-MAIN", " QQQQ " + sv.imageUrl + " CON THREAD INTTERUPT " + Thread.interrupted() + " * " + MainActivity.imageTask.isCancelled());
          if ((!MainActivity.imageTask.isCancelled()) && sv.imageUrl.length() == 0) {
            try {
              SharedUtils.log("PSearch-MAIN", " provo " + sv.imageUrl);
              // Spaces become %20, and each "%2525" collapses to "%".
              sv.imageUrl = SharedUtils.findImageUrl(sv.hint, MainActivity.language).replace(" ", "%20")
                  .replace("%2525", "%");
              sv.index = t;
              // Theme 0 searches for a free spot sized to the tile's area; other themes take the
              // next grid slot.
              if (MainActivity.themeStyle == 0) {
                sv.position = activity.findFreePosition(sv.area);
              } else {
                sv.position = activity.nextGridPosition(sv);
              }
              publishProgress(sv);
              completeLabels = sv.imageUrl + "|||" + completeLabels;
            } catch (Exception e) {
              // A failed lookup skips publishing, so that tile is not shown in this pass.
              SharedUtils.logError("PSearch-MAIN", e);
              crash.reporting.remote.client.ErrorReporter.report(e);
            }
          } else if (!MainActivity.imageTask.isCancelled()) {
            publishProgress(sv);
          } else {
            SharedUtils.log("PSearch-MAIN", " SIII QUI HO INTERRROTTO IO ");
            break;
          }
        } catch (Exception e) {
          SharedUtils.logError("PSearch-MAIN", e);
          crash.reporting.remote.client.ErrorReporter.report(e);
        }
      }
    } catch (Exception e) {
      SharedUtils.logError("PSearch-MAIN", e);
      crash.reporting.remote.client.ErrorReporter.report(e);
    }
    return completeLabels;
  }

  @SuppressLint("NewApi")
  protected void showImage(ShadowView... result) {
    try {
      // The tile must sit in a RelativeLayout; its top and left margins place it at the computed
      // point.
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) result[0].getLayoutParams();
      lp.topMargin = result[0].position.y;
      lp.leftMargin = result[0].position.x;
      result[0].setLayoutParams(lp);
      // If the load fails, the notfound drawable is shown instead.
      com.squareup.picasso.Picasso.with(MainActivity.currentActivity).load(result[0].imageUrl).error(R.drawable.notfound).into(result[0]);
      // in HC+ abilito le rotazioni 3D delle tile
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        // Rotation about X is the default. Theme 0 swaps it at random for plain rotation (case 0)
        // or Y rotation (case 1), each one time in three.
        ObjectAnimator animator = ObjectAnimator.ofFloat(result[0], "rotationX", 0f, 360f);
        if (MainActivity.themeStyle == 0) {
          switch (new Random().nextInt(3)) {
            case 0:
              animator = ObjectAnimator.ofFloat(result[0], "rotation", 0f, 360f);
              break;
            case 1:
              animator = ObjectAnimator.ofFloat(result[0], "rotationY", 0f, 360f);
              break;
            default:
              // lasciamo rotationX
              break;
          }
        }
        // One full turn in 500 ms, starting at once.
        animator.setDuration(500);
        animator.setStartDelay(0);
        animator.start();
      }
    } catch (Exception e) {
      SharedUtils.logError("PSearch-MAIN", e);
      crash.reporting.remote.client.ErrorReporter.report(e);
    }
  }

  protected void finishSearch(String result) {
    activity.setSupportProgressBarIndeterminateVisibility(false);
    // A finished search schedules refreshRunnable after refreshDelay, chaining into the next
    // refresh.
    MainActivity.mainLayout.postDelayed(activity.refreshRunnable, MainActivity.refreshDelay);
  }
}
