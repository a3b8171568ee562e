/*
 * TextView carrying a link's url and label, both starting empty rather than null.
 */
package zalvolin.android.powersearch.model;

import android.content.Context;
import android.widget.TextView;

public class LinkTextView extends TextView {
  public String url = "";
  public String label = "";

  public LinkTextView(Context context) {
    super(context);
  }
}
