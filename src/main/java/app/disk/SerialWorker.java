/*
 * Runs submitted tasks one at a time, in submission order, on a single thread that the first
 * submit starts. The tasks list is both the queue and the monitor: submit appends and notifies
 * while holding it, and the thread takes the head while holding it, runs the task outside it, and
 * waits only after rechecking that the list is empty, so no submission is missed.
 */
package app.disk;

import java.util.ArrayList;

public class SerialWorker {

  private String name;
  private Thread worker = null;
  private final ArrayList tasks = new ArrayList(16);
  private Thread spareThread = null;
  private final ArrayList spareTasks = new ArrayList(16);

  public SerialWorker(String name) {
    this.name = name;
  }

  static ArrayList queueOf(SerialWorker serialWorker) {
    return serialWorker.tasks;
  }

  public void submit(final Runnable run) {
    synchronized (tasks) {
      if (worker == null) {
        worker = new Thread(new Runnable() {
          @Override
          public void run() {
            for (;;) {
              Runnable r = null;
              synchronized (tasks) {
                if (tasks.size() != 0) {
                  r = (Runnable) tasks.get(0);
                  tasks.remove(0);
                }
              }
              if (r != null) {
                try {
                  r.run();
                } catch (Throwable ex) {
                  // A throwing task is printed and skipped so the thread keeps serving the queue.
                  ex.printStackTrace();
                }
              }
              synchronized (tasks) {
                if (tasks.size() == 0) {
                  try {
                    tasks.wait();
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              }
            }
          }
        }, "Worker/" + name);
        worker.start();
      }
      tasks.add(run);
      try {
        tasks.notifyAll();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /** The name other files call submit by. */
  public void post(Runnable run) { submit(run); }
}
