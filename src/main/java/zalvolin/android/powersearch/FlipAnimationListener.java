package zalvolin.android.powersearch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;

/**
 * Opens the options screen once the settings spin of theme 0 has ended.
 */
class FlipAnimationListener extends AnimatorListenerAdapter {

  final MainActivity activity;

  FlipAnimationListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    Intent optionsActivity = new Intent(activity.getApplicationContext(), OptionActivity.class);
    activity.startActivity(optionsActivity);
  }
}
