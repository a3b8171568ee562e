package zalvolin.android.powersearch.model;

import android.content.Context;
import android.graphics.Point;
import android.widget.ImageView;

import zalvolin.android.powersearch.R;

/**
 * ImageView with the img_shadow drawable as background. Position starts null and area and index
 * start at zero.
 */
public class ShadowView extends ImageView {
  public String hint = "";
  public String description = "";
  public String imageUrl = "";
  public Point position;
  public int area = 0;
  public int index = 0;

  public ShadowView(Context context) {
    super(context);
    this.setBackgroundResource(R.drawable.img_shadow);
  }
}
