/*
 * Accepts WorkItems to run.
 */
package runner;

import work.WorkItem;

public interface TaskRunner {
    void submit(WorkItem item);
}
