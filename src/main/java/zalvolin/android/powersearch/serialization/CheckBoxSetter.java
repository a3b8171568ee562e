/*
 * Runnable that applies a stored checked state to a RegexCheckBox. fromXml calls run directly, so
 * it executes on the caller's thread.
 */
package zalvolin.android.powersearch.serialization;

import zalvolin.android.powersearch.model.RegexCheckBox;

/**
 * Runnable that sets a box's checked state.
 */
final class CheckBoxSetter implements Runnable {

  final RegexCheckBox checkBox;
  final boolean checked;

  CheckBoxSetter(RegexCheckBox checkBox, boolean checked) {
    this.checkBox = checkBox;
    this.checked = checked;
  }

  @Override
  public void run() {
    checkBox.setChecked(checked);
  }

}
