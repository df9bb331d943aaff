/*
 * Exercises the task framework through Recorder, a Task that may wait on a latch. It fails when
 * its result is 0 and otherwise publishes a message and returns the result. Every callback appends
 * to a shared events list, and tests poll with TestUtil.waitFor, which idles the main looper,
 * until enough events exist. The cases cover follow-ups chosen by result code, no follow-up after
 * an exception, a Tasks group finishing after all its members, and a task queued behind a named
 * running one.
 */
package com.quasadex.expert.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.quasadex.expert.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    /**
     * Callbacks write this list while the polling test reads it, so a thread-safe list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    /**
     * Checks for at least n events, not exactly n, so a wait for 0 returns at once.
     */
    private Callable<Boolean> sizeIs(final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return events.size() >= n;
            }
        };
    }

    private class Recorder extends Task {
        private final int result;
        private final CountDownLatch gate;

        Recorder(String name, int result, CountDownLatch gate) {
            setName(name);
            this.result = result;
            this.gate = gate;
        }

        @Override
        protected int doBackground() throws Exception {
            // A null gate runs straight through; otherwise the worker thread blocks until the test
            // counts the latch down.
            if (gate != null) {
                gate.await();
            }
            // Result 0 marks the failing case here, and the thrown message becomes the onException
            // event.
            if (result == 0) {
                throw new IllegalStateException("boom");
            }
            publishMessage(getName() + " working");
            return result;
        }

        @Override
        protected void onSuccess() {
            // onSuccess must run on the main looper.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add(getName() + " success");
        }

        @Override
        protected void onException(Exception e) {
            events.add(getName() + " " + e.getMessage());
        }

        @Override
        protected void onMessage(String msg) {
            events.add(msg);
        }
    }

    @Test
    public void callbacksRunOnTheMainLooperAndFollowUpTasksStart() throws Exception {
        Recorder first = new Recorder("first", Task.RESULT_SUCCESS, null);
        first.setNextTask(Task.RESULT_SUCCESS, new Recorder("second", Task.RESULT_SUCCESS, null));
        TaskManager.getManager().submit(first);
        TestUtil.waitFor(sizeIs(4));
        // The second task runs only after the first's success callback, which gives this strict
        // order.
        assertEquals("[first working, first success, second working, second success]", events.toString());
        assertEquals(Task.STATUS_SUCCESS, first.getStatus());
    }

    @Test
    public void anExceptionStartsNoFollowUp() throws Exception {
        Recorder failing = new Recorder("failing", 0, null);
        // Follow-ups are registered for both success and error, yet an exception triggers neither.
        failing.setNextTask(new int[]{Task.RESULT_SUCCESS, Task.RESULT_ERROR}, new Recorder("never", Task.RESULT_SUCCESS, null));
        TaskManager.getManager().trySubmitIfNotRunning(failing);
        TestUtil.waitFor(sizeIs(1));
        // The sleep gives any follow-up time to post, and the second wait idles the looper so its
        // events would show before the check.
        Thread.sleep(200);
        TestUtil.waitFor(sizeIs(1));
        assertEquals("[failing boom]", events.toString());
        assertEquals(Task.STATUS_EXCEPTION, failing.getStatus());
    }

    @Test
    public void groupSucceedsOnceEveryTaskHas() throws Exception {
        Tasks group = new Tasks() {
            @Override
            protected void onSuccess() {
                events.add("group success");
            }

            @Override
            protected void onMessage(String msg) {
                events.add("group " + msg);
            }
        };
        CountDownLatch gate = new CountDownLatch(1);
        group.addTask(new Recorder("a", Task.RESULT_SUCCESS, null));
        group.addTask(new Recorder("b", Task.RESULT_SUCCESS, gate));
        TaskManager.getManager().submit(group);
        TestUtil.waitFor(sizeIs(3));
        // b is held by its gate, so only a's events are present; the group receives each member's
        // message with a group prefix.
        assertEquals("[a working, group a working, a success]", events.toString());
        gate.countDown();
        TestUtil.waitFor(sizeIs(6));
        // group success comes last, after b's own success.
        assertEquals("[b working, group b working, b success, group success]", events.subList(3, 7).toString());
    }

    @Test
    public void waitsForANamedRunningTask() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        Recorder blocker = new Recorder("blocker", Task.RESULT_ERROR, gate);
        TaskManager.getManager().submit(blocker);
        // findRunningTask finds the task by name while its latch still holds it.
        assertSame(blocker, TaskManager.getManager().findRunningTask("blocker"));
        TaskManager.getManager().submitUtilTaskComplate("blocker", new Recorder("after", Task.RESULT_SUCCESS, null));
        Thread.sleep(200);
        TestUtil.waitFor(sizeIs(0));
        // after has not run yet: it waits for blocker to complete.
        assertEquals("[]", events.toString());
        gate.countDown();
        TestUtil.waitFor(sizeIs(3));
        // blocker returns RESULT_ERROR, so no blocker success appears, yet after still runs once
        // blocker completes.
        assertEquals("[blocker working, after working, after success]", events.toString());
        assertNull(TaskManager.getManager().findRunningTask("blocker"));
    }
}
