package app.ui;

import app.dict.importer.BabylonImporter;
import app.dict2.DictionaryManager;
import app.disk.XmlDict;
import app.files2.FileUtils;
import app.text2.TextHelper;
import locale.Language;
import wiki.markup.HtmlEscaper;
import wiki.markup.XmlParsers;

import java.util.Locale;

// Builds the dictionary properties page, or the encoding chooser in encoding mode.
class PropsPageBuilder implements Runnable {

  final PropsPageTask task;

  public void run() {
    if (task.encodingMode) {
      BabylonImporter.Encoding[] encodingArr = BabylonImporter.encodings;
      int length = encodingArr.length;
      // One extra slot at the end holds the "more encodings" label, which PropsEncodingListener
      // treats as the last index.
      String[] items = new String[length + 1];
      for (int i = 0; i < encodingArr.length; i++) {
        items[i] = encodingArr[i].label;
      }
      items[length] = task.screen.getString("dict_props_more_encodings");
      task.screen.enqueueChooser(
              new PropsEncodingListener(this, items, encodingArr),
              task.dictName + ": " + task.screen.getString("dict_props_file_encoding_title"),
              items);
      return;
    }
    // The new props hold only the task's name and description (an empty string for a null
    // description); the Name and Description field values are read back from them.
    XmlDict props = DictionaryManager.newDictionaryProps();
    props.putStringValue("Name", task.dictName);
    String dictDescription = task.dictDescription;
    props.putStringValue("Description", dictDescription != null ? dictDescription : "");
    // "hideProgress();" runs in the display before the page HTML is built and set.
    DictionaryScreen.runDisplayScript(task.screen, "hideProgress();");
    StringBuilder sb = new StringBuilder();
    sb.append("<div class=\"");
    sb.append(DictionaryScreen.getDefaultName());
    sb.append("\">");
    sb.append("<div>");
    sb.append(
            DictionaryScreen.getStore(task.screen)
                    .formatHeadword(
                            HtmlEscaper.escape(
                                    task.screen.getString("dict_props_title")
                                            + ": "
                                            + FileUtils.relativePath(task.dictFile, true))));
    sb.append("</div><br>");
    String[] strArr = {
      task.screen.getString("dict_props_name"),
      task.screen.getString("dict_props_description"),
      task.screen.getString("dict_props_from_language"),
      task.screen.getString("dict_props_to_language"),
      task.screen.getString("dict_props_encoding"),
    };
    // Kind per field: 3 is a one-line textarea, 4 a five-row textarea and 5 a select.
    int[] iArr = {3, 4, 5, 5, 5};
    // Option lists are used only by the select fields; the two text fields have null.
    String[][] strArr2 = {
      null,
      null,
      DictionaryScreen.getLanguageNames(),
      DictionaryScreen.getLanguageNames(),
      DictionaryScreen.getSharedNames()
    };
    // Initial values are text for the two text fields and the selected option index for the
    // selects. The languages come from sourceLang and targetLang, or else from langs[0] and
    // langs[1]; the encoding select starts at 0.
    Object[] objArr = {
      props.getStringOrDefault("Name", null),
      props.getStringOrDefault("Description", null),
      Integer.valueOf(
              Language.indexOf(
                      DictionaryScreen.getLanguages(),
                      task.sourceLang != null
                              ? new Locale(task.sourceLang)
                              : new Locale(task.langs[0]))),
      Integer.valueOf(
              Language.indexOf(
                      DictionaryScreen.getLanguages(),
                      task.targetLang != null
                              ? new Locale(task.targetLang)
                              : new Locale(task.langs[1]))),
      0,
    };
    for (int i = 0; i < 5; i++) {
      String htmlEscape = HtmlEscaper.escape(strArr[i]);
      int i2 = iArr[i];
      String[] strArr3 = strArr2[i];
      Object obj = objArr[i];
      // Element ids run from pf_0 to pf_4, and the value script below reads them back by these
      // ids.
      String str = "pf_" + i;
      sb.append("<div class='propsItem'>");
      sb.append("<div class='propsItemTitle'>");
      sb.append(htmlEscape);
      sb.append(":");
      sb.append("</div>");
      sb.append("<div>");
      if (i2 != 3) {
        if (i2 != 4) {
          if (i2 == 5) {
            sb.append("<div><select id='");
            sb.append(str);
            sb.append("' style='width: 100%;'>");
            for (int i3 = 0; i3 < strArr3.length; i3++) {
              sb.append("<option value='");
              sb.append(i3);
              sb.append("'");
              // The option whose index equals the initial value is marked selected; if none
              // matches, no option is marked.
              sb.append(i3 == ((Integer) obj).intValue() ? " selected='selected'" : "");
              sb.append(">");
              sb.append(HtmlEscaper.escape(strArr3[i3]));
              sb.append("</option>");
            }
            sb.append("</select></div>");
          }
        } else {
          sb.append("<div><textarea id='");
          sb.append(str);
          sb.append("' style='width: 100%;' rows='5'>");
          // Text values are escaped with XmlParsers.escapeText, while labels and options go
          // through HtmlEscaper.
          sb.append(XmlParsers.escapeText(obj.toString()));
          sb.append("</textarea></div>");
        }
      } else {
        sb.append("<div><textarea id='");
        sb.append(str);
        sb.append("' style='width: 100%;' rows='1'>");
        sb.append(XmlParsers.escapeText(obj.toString()));
        sb.append("</textarea></div>");
      }
      sb.append("</div>");
      sb.append("</div><br>");
    }
    // Script expression that joins the entry index and all field values.
    StringBuilder sb2 = new StringBuilder("String(" + task.entryIndex + ") + ',' + ");
    // Text fields pass through encode64, whose output has no commas, and selects send their option
    // index as is. For entry 2 this gives "String(2) + ',' + encode64(String($('pf_0').value)) +
    // ... + String($('pf_4').value)".
    for (int i4 = 0; i4 < 5; i4++) {
      String str2 = "pf_" + i4;
      int i5 = iArr[i4];
      if (i5 == 3 || i5 == 4) {
        sb2.append("encode64(String($('");
        sb2.append(str2);
        sb2.append("').value))");
      } else if (i5 == 5) {
        sb2.append("String($('");
        sb2.append(str2);
        sb2.append("').value)");
      }
      // No separator follows the last field, so the list has six parts: the index and five values.
      if (i4 != 4) {
        sb2.append(" + ',' + ");
      }
    }
    String cancelText = task.screen.getString("dialog_cancel");
    PropsPageTask pageTask = task;
    boolean editable = pageTask.editable;
    // Both button labels are padded together; the second reads save when editable and continue
    // otherwise.
    String[] padded = TextHelper.padAll(new String[] {cancelText,
      pageTask.screen.getString(editable ? "dialog_save" : "dialog_continue")});
    sb.append("<center>")
      .append("<button onclick=\"send('nav://propsCancel');\">")
      .append(HtmlEscaper.escape(padded[0]))
      .append("</button>")
      .append("<button onclick=\"send('nav://propsOK' + (")
      .append(sb2)
      .append("));\">")
      .append(HtmlEscaper.escape(padded[1]))
      .append("</button>")
      .append("</center>")
      .append("</div><br>");
    // The finished HTML becomes the "Properties" settings item's value and is shown.
    DictionaryScreen.getSettingsItem(task.screen, "Properties").setValueAndShow(sb.toString());
  }

  PropsPageBuilder(PropsPageTask task) {
    this.task = task;
  }
}
