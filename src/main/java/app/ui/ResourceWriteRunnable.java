/*
 * Appends setImage calls for one resource to the shared script and, for the last index, closes the
 * script and runs it.
 */
package app.ui;

import app.dict2.SearchPatterns;
import util.Strings;

import java.io.File;

class ResourceWriteRunnable implements Runnable {
  final ResourceFileCallback fileCallback;
  final File imageFile;

  ResourceWriteRunnable(ResourceFileCallback fileCallback, File imageFile) {
    this.fileCallback = fileCallback;
    this.imageFile = imageFile;
  }

  @Override
  public void run() {
    // A local file is used only when image loading is on, the callback is enabled, and the file
    // has a non-zero length.
    if (DictionaryScreen.getResultCache(fileCallback.task.owner).loadImages && fileCallback.enabled &&
        imageFile != null && imageFile.length() != 0) {
      fileCallback.script.append("setImage('").append(fileCallback.elementId).append("','").append(Strings.escapeJs(DictionaryScreen.toDisplayPath(imageFile))).append("');").append("\n");
    }
    // This check is separate from the file branch, so an http image name together with a non-empty
    // file appends two setImage lines.
    if (DictionaryScreen.getResultCache(fileCallback.task.owner).loadImages && fileCallback.enabled && SearchPatterns.httpUrlPattern.matcher(fileCallback.imageName).matches()) {
      fileCallback.script.append("setImage('").append(fileCallback.elementId).append("','").append(Strings.escapeJs(fileCallback.imageName)).append("');").append("\n");
    }
    // For example, with total 3 the script runs when index 2 arrives. elementId and completionId
    // are appended without escaping, unlike the paths.
    if (fileCallback.index == fileCallback.total - 1) {
      fileCallback.script.append("setResourcesCompleted('").append(fileCallback.completionId).append("');");
      DictionaryScreen.runDisplayScript(fileCallback.task.owner, fileCallback.script.toString());
    }
  }
}
