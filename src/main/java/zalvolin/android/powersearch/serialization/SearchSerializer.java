/*
 * Converts a SearchSet to and from two text formats: an XML-like string and a delimiter format.
 * Both store the file name and the extra search text. For each RegexCheckBox they also store its
 * text, its checked state and its regex flag, writing each flag as 1 or 0. The readers walk the
 * string with indexOf and substring rather than a parser, and build new RegexCheckBox instances
 * with the given Context. serialize pairs with deserialize and deserializeChecked, and toXml pairs
 * with fromXml.
 */
package zalvolin.android.powersearch.serialization;

import android.app.Activity;
import android.content.Context;

import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.RegexCheckBox;
import zalvolin.android.powersearch.model.SearchSet;

public class SearchSerializer {
  /**
   * Values are written without escaping; fromXml reads each one up to the next '<'.
   */
  public static String toXml(SearchSet searchSet) {
    String result = "<?xml version=\"1.0\"?><0search>";
    result = result + "<nomefile>" + searchSet.fileName + "</nomefile>";
    result = result + "<extrasearch>" + searchSet.extraSearch + "</extrasearch>";
    for (int i = 0; i < searchSet.entries.size(); i++) {
      result = result + "<element><search>" + searchSet.entries.get(i).getText().toString()
              + "</search><check>" + (searchSet.entries.get(i).isChecked() ? "1" : "0")
              + "</check><regex>" + (searchSet.entries.get(i).regex ? "1" : "0")
              + "</regex></element>\n";
    }
    result = result + "</0search>";
    return result;
  }

  /**
   * Parses by tag positions rather than as XML.
   */
  public static SearchSet fromXml(String input, Activity activity) {
    SearchSet searchSet = new SearchSet();
    String temp = "";
    // The file name is read only when <nomefile> is found past position 0, which holds for toXml
    // output because the header comes first. input is then cut to just after that tag.
    if (input.indexOf("<nomefile>") > 0) {
      // lo inizializzo solo se la sintassi è giusta
      temp = input.substring(input.indexOf("<nomefile>"));
      input = temp.substring(temp.indexOf(">") + 1);
      searchSet.fileName = input.substring(0, input.indexOf("<"));
    }
    // <extrasearch> must be present: a missing tag makes indexOf return -1, and substring then
    // throws StringIndexOutOfBoundsException.
    temp = input.substring(input.indexOf("<extrasearch>"));
    temp = temp.substring(temp.indexOf(">") + 1);
    searchSet.extraSearch = temp.substring(0, temp.indexOf("<"));

    // temp always starts with leftover text from the last value read, so a following <element>
    // sits past position 0. Each pass must read search, check and regex in that order, because
    // every step cuts temp past the previous tag.
    while (temp.indexOf("<element>") > 0) {
      temp = temp.substring(temp.indexOf("<element>"));
      temp = temp.substring(temp.indexOf("<search>"));
      temp = temp.substring(temp.indexOf(">") + 1);
      final RegexCheckBox tmp = new RegexCheckBox(activity);
      tmp.setText(temp.substring(0, temp.indexOf("<")));
      temp = temp.substring(temp.indexOf("<check>"));
      temp = temp.substring(temp.indexOf(">") + 1);
      final boolean setCheck = (temp.substring(0, temp.indexOf("<")).equals("1"));
      new CheckBoxSetter(tmp, setCheck).run();

      temp = temp.substring(temp.indexOf("<regex>"));
      temp = temp.substring(temp.indexOf(">") + 1);
      tmp.regex = (temp.substring(0, temp.indexOf("<")).equals("1"));
      searchSet.entries.add(tmp);
    }

    return searchSet;
  }

  /**
   * Reads fileName[,]extraSearch|-| followed by entries of check|,|regex$,$text|||. For example,
   * f[,]x|-|1|,|0$,$foo||| gives file f, extra x and one checked, non-regex box with text foo. A
   * missing [,] or |-| leaves that field empty.
   */
  public static SearchSet deserialize(String input, Context context) {
    SearchSet searchSet = new SearchSet();
    String temp = "";
    if (input.indexOf("[,]") >= 0) {
      searchSet.fileName = input.substring(0, input.indexOf("[,]"));
      input = input.substring(input.indexOf("[,]") + "[,]".length());
    }
    if (input.indexOf("|-|") >= 0) {
      searchSet.extraSearch = input.substring(0, input.indexOf("|-|"));
      input = input.substring(input.indexOf("|-|") + "|-|".length());
    }

    // Parsing stops at an empty entry, because ||| at position 0 fails the > 0 test.
    while (input.indexOf("|||") > 0) {
      final RegexCheckBox tmp = new RegexCheckBox(context);

      temp = input.substring(0, input.indexOf("|||"));

      // A flag is read only when its delimiter sits past position 0; otherwise the box keeps its
      // default state and the delimiter stays in the text.
      if (temp.indexOf("|,|") > 0) {
        boolean setCheck = (temp.substring(0, temp.indexOf("|,|")).equals("1"));
        tmp.setChecked(setCheck);
        temp = temp.substring(temp.indexOf("|,|") + "|,|".length());
      }
      if (temp.indexOf("$,$") > 0) {
        tmp.regex = (temp.substring(0, temp.indexOf("$,$")).equals("1"));
        temp = temp.substring(temp.indexOf("$,$") + "$,$".length());
      }

      tmp.setText(temp);

      SharedUtils.log("PSearch-FACTORY", "DESERIALIZZO TMP CON " + tmp.getText() + " " + tmp.regex);

      searchSet.entries.add(tmp);
      input = input.substring(input.indexOf("|||") + "|||".length());
    }

    return searchSet;
  }

  /**
   * Same format and rules as deserialize, but only boxes whose check flag is 1 are kept.
   */
  public static SearchSet deserializeChecked(String input, Context context) {
    SearchSet searchSet = new SearchSet();
    String temp = "";
    if (input.indexOf("[,]") >= 0) {
      searchSet.fileName = input.substring(0, input.indexOf("[,]"));
      input = input.substring(input.indexOf("[,]") + "[,]".length());
    }
    if (input.indexOf("|-|") >= 0) {
      searchSet.extraSearch = input.substring(0, input.indexOf("|-|"));
      input = input.substring(input.indexOf("|-|") + "|-|".length());
    }

    while (input.indexOf("|||") > 0) {
      final RegexCheckBox tmp = new RegexCheckBox(context);

      temp = input.substring(0, input.indexOf("|||"));

      if (temp.indexOf("|,|") > 0) {
        boolean setCheck = (temp.substring(0, temp.indexOf("|,|")).equals("1"));
        tmp.setChecked(setCheck);
        temp = temp.substring(temp.indexOf("|,|") + "|,|".length());
      }
      if (temp.indexOf("$,$") > 0) {
        tmp.regex = (temp.substring(0, temp.indexOf("$,$")).equals("1"));
        temp = temp.substring(temp.indexOf("$,$") + "$,$".length());
      }

      tmp.setText(temp);
      if (tmp.isChecked()) {
        searchSet.entries.add(tmp);
      }
      input = input.substring(input.indexOf("|||") + "|||".length());
    }

    return searchSet;
  }

  /**
   * Writes the format that deserialize reads, with one check|,|regex$,$text||| group per box. For
   * example, a checked regex box with text a.b gives 1|,|1$,$a.b|||. Text is not escaped, so it
   * must not contain the delimiters.
   */
  public static String serialize(SearchSet searchSet) {

    String result = searchSet.fileName + "[,]" + searchSet.extraSearch + "|-|";

    RegexCheckBox tmp;
    for (int i = 0; i < searchSet.entries.size(); i++) {
      tmp = searchSet.entries.get(i);
      result = result + (tmp.isChecked() ? "1" : "0") + "|,|" + (tmp.regex ? "1" : "0") + "$,$"
              + tmp.getText() + "|||";
    }

    return result;
  }
}
