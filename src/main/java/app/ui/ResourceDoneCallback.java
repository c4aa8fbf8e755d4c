/*
 * Completion callback for a resource without an image step. The file is ignored, and
 * ResourcesDoneRunnable closes the shared script only when index is the last of total.
 */
package app.ui;

import app.engine.callbacks.FileCallback;

import java.io.File;

class ResourceDoneCallback implements FileCallback {
  final WebCommandTask task;
  final int index;
  final int total;
  final StringBuilder script;
  final String completionId;

  ResourceDoneCallback(WebCommandTask task, int index, int total, StringBuilder script,
                       String completionId) {
    this.task = task;
    this.index = index;
    this.total = total;
    this.script = script;
    this.completionId = completionId;
  }

  @Override
  public void onFile(File file) {
    task.owner.runOnUi(new ResourcesDoneRunnable(ResourceDoneCallback.this));
  }
}
