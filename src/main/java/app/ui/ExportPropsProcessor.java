/*
 * Resolver used while zipping an export. For a file named Main.props or Text.props, it writes a
 * copy without the Identifier and CreationTime keys under a short random name in the "Export" root
 * folder and returns that copy. For any other file it returns null.
 */
package app.ui;

import app.disk.XmlDict;
import app.files.FileResolver;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.File;

class ExportPropsProcessor extends FileResolver {
  final ExportDictionaryTask task;

  @Override
  public File resolve(File file) {
    String nameStr = file.getName();
    if ("Main.props".equals(nameStr) || "Text.props".equals(nameStr)) {
      // Export a copy without the identifier and creation time.
      File file2 = new File(FDLibrary.getFileInRootDir("Export"), FDLibrary.shortId());
      String[] removeKeys = new String[] {"Identifier", "CreationTime"};
      // The original props file is only read; the keys are removed from the loaded copy.
      XmlDict xmlDict = XmlDict.fromFile(file);
      for (int i = 0; i < 2; i++) {
        xmlDict.remove(removeKeys[i]);
      }
      XmlDict.save(file2, xmlDict);
      return file2;
    }
    return null;
  }

  ExportPropsProcessor(ExportDictionaryTask exportDictionaryTask) {
    this.task = exportDictionaryTask;
  }
}
