/*
 * Carries one image lookup of a batch. elementId and imageName identify the target, index and
 * total place it in the batch, and script is the builder shared by the batch that
 * ResourceWriteRunnable appends to.
 */
package app.ui;

import app.engine.callbacks.FileCallback;

import java.io.File;

class ResourceFileCallback implements FileCallback {
  final WebCommandTask task;
  /**
   * When this is false, ResourceWriteRunnable appends no setImage line but can still complete the
   * batch.
   */
  final boolean enabled;
  final StringBuilder script;
  final String elementId;
  final String imageName;
  final int index;
  final int total;
  final String completionId;

  ResourceFileCallback(WebCommandTask task, boolean enabled, StringBuilder script,
                       String elementId, String imageName, int index, int total,
                       String completionId) {
    this.task = task;
    this.enabled = enabled;
    this.script = script;
    this.elementId = elementId;
    this.imageName = imageName;
    this.index = index;
    this.total = total;
    this.completionId = completionId;
  }

  @Override
  public void onFile(File file) {
    task.owner.runOnUi(new ResourceWriteRunnable(ResourceFileCallback.this, file));
  }
}
