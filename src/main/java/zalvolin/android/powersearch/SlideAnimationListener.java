/*
 * Follows an animator on the owner's tile view. Start and cancel hide the tile's progress bar. On
 * end, a tile with a label whose width and height differ by more than 20 gets its picture slid
 * along the longer side and back.
 */
package zalvolin.android.powersearch;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import zalvolin.android.powersearch.ui.SquareImageView;
import zalvolin.android.powersearch.helpers.SharedUtils;

class SlideAnimationListener implements Animator.AnimatorListener {

  /**
   * Supplies the tile view, its index, and, through its task's activity, the tileLayoutParams list
   * read at that index.
   */
  final PictureLoadCallback owner;

  SlideAnimationListener(PictureLoadCallback owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationStart(Animator arg0) {
    (owner.view.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
  }

  @Override
  public void onAnimationRepeat(Animator arg0) {}

  @Override
  public void onAnimationEnd(Animator arg0) {
    try {
      // controllo se da un'altezza diversa imposto l'animazione verticale
      if (owner.view.label != null && owner.view.label.length() > 0) {
        // diff ends up as the absolute size gap: 300 wide by 200 high gives 100, and so does 200
        // by 300.
        int diff = owner.task.activity.tileLayoutParams.get(owner.position).width
            - owner.task.activity.tileLayoutParams.get(owner.position).height;
        if (diff < 0) {
          diff = owner.task.activity.tileLayoutParams.get(owner.position).height
              - owner.task.activity.tileLayoutParams.get(owner.position).width;
        }
        SharedUtils
            .log("PSearch-MAIN", "confronto width " + owner.task.activity.tileLayoutParams.get(owner.position).width + " e imm "
                + ((SquareImageView) (owner.view.findViewById(R.id.picture))).width + " e height "
                + owner.task.activity.tileLayoutParams.get(owner.position).height + " e imm "
                + ((SquareImageView) (owner.view.findViewById(R.id.picture))).height + " e diff " + diff);
        // Example: a 300x200 tile moves the picture up by 100, and a 200x300 tile moves it left by
        // 100.
        if (diff > 20) {
          Animation a = null;
          // senso verticale
          if (owner.task.activity.tileLayoutParams.get(owner.position).width > owner.task.activity.tileLayoutParams.get(owner.position).height) {
            a = new TranslateAnimation(0f, 0f, 0f, -diff);
          } else {
            // senso orizzontale
            a = new TranslateAnimation(0f, -diff, 0f, 0f);
          }
          a.setDuration(5000);
          // Starts are staggered by tile index: tile 2 waits 2 * 3000 * 1.1 = 6600 ms.
          a.setStartOffset((long) (owner.position * 3000 * 1.1));
          // One repeat in REVERSE mode slides the picture out and back once.
          a.setRepeatCount(1);
          a.setRepeatMode(Animation.REVERSE);
          owner.view.findViewById(R.id.picture).startAnimation(a);
        }
      }
    } catch (Exception e) {
      SharedUtils.logError("PSearch-MAIN", e);
      crash.reporting.remote.client.ErrorReporter.report(e);
    }
  }

  @Override
  public void onAnimationCancel(Animator arg0) {
    (owner.view.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
  }
}
