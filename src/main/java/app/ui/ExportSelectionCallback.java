/*
 * Receives the files of the selected dictionaries and builds parallel names and files arrays of
 * length total, then runs ExportDictionaryTask in the background. Slots below dictCount take the
 * returned file and the profile name that matches its id. Later slots take the parent folder of
 * each Hunspell file, named "Hunspell: " plus that folder's name.
 */
package app.ui;

import app.dict2.DictionaryProfile;
import app.engine.callbacks.ArrayCallback;
import util.TaskRunner;

import java.io.File;

class ExportSelectionCallback implements ArrayCallback {
  final ExportChooserListener chooser;
  final int total;
  final int dictCount;
  final long requestId;
  final File outputDir;

  @Override
  public void onFiles(long[] ids, File[] files) {
    String[] names = new String[total];
    File[] files2 = new File[total];
    for (int i = 0; i < names.length; i++) {
      if (i < dictCount) {
        // ids[i] is looked up in the profile's id list and that index selects the name, so names
        // match by id rather than by position.
        names[i] = DictionaryScreen.getProfile(chooser.screen).getNames()[
          DictionaryProfile.indexOf(DictionaryScreen.getProfile(chooser.screen).getIds(), ids[i])];
        files2[i] = files[i];
      } else {
        // For example, with dictCount 2, slot 3 reads hunspellFiles entry 1.
        File hunFile = (File) chooser.hunspellFiles.get(i - dictCount);
        File file3 = hunFile.getParentFile();
        names[i] = "Hunspell: " + file3.getName();
        files2[i] = file3;
      }
    }
    TaskRunner.runAsync(new ExportDictionaryTask(this, files2, names), DictionaryScreen.exportDictionaryTitle);
  }

  ExportSelectionCallback(ExportChooserListener exportChooserListener, int i, int i2, long j, File file) {
    this.chooser = exportChooserListener;
    this.total = i;
    this.dictCount = i2;
    this.requestId = j;
    this.outputDir = file;
  }
}
