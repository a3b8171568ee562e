/*
 * CheckBox carrying a regex flag, false by default, that is saved alongside its text.
 */
package zalvolin.android.powersearch.model;

import android.content.Context;
import android.widget.CheckBox;

public class RegexCheckBox extends CheckBox {
  public boolean regex = false;

  public RegexCheckBox(Context context) {
    super(context);
  }
}
