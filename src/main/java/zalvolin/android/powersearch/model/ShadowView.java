package zalvolin.android.powersearch.model;

import android.content.Context;
import android.graphics.Point;
import android.widget.ImageView;

import zalvolin.android.powersearch.R;

/**
 * ImageView with the img_shadow drawable as background. Position starts null and both offsets
 * start at zero.
 */
public class ShadowView extends ImageView {
  public String hint = "";
  public String description = "";
  public String label = "";
  public Point position;
  public int offsetX = 0;
  public int offsetY = 0;

  public ShadowView(Context context) {
    super(context);
    this.setBackgroundResource(R.drawable.img_shadow);
  }
}
