/*
 * Keeps a frame that lists running `Job` components. `createJob` and `removeJob` update the job
 * list under a lock on `DialogJob.class`, then queue the panel changes on the Swing event thread.
 * Adding a job shows the frame and brings it to front. Removing the last job queues a hide, which
 * checks the list again under the lock so that a job added in the meantime keeps the frame open.
 * Closing the window only hides it.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;

public class DialogJob extends JFrame {

    /**
     * Guarded by the lock on `DialogJob.class`, which is shared by every instance.
     */
    private final ArrayList<Job> jobs = new ArrayList<>();
    private final JPanel panel;
    /**
     * Holds a reference to this frame for use inside the anonymous runnables.
     */
    private final JFrame frame = this;
    private JButton buttonHide;

    public DialogJob() {
        panel = new JPanel();
        init();
    }

    private void init() {
        setSize(new Dimension(500, 400));
        setMinimumSize(new Dimension(500, 400));
        setTitle(Translation.get("jobdialog_title"));
        setLayout(new MigLayout("fill, insets dialog, pack"));
        // Closing hides rather than disposes, so the frame can be shown again when the next job
        // starts.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setIconImage(SensorGraph.getSensorGraph().getIconImage());
        panel.setLayout(new MigLayout("fillx, insets 0, novisualpadding, gap 0 0"));
        buttonHide = new JButton(Translation.get("hide"), WiSensysIcon.CROSS.getImageIcon());
        buttonHide.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionHide();
            }
        });
        add(new JScrollPane(panel), "span, grow, push, wrap");
        add(new JLabel(""), "split, span, growx");
        add(buttonHide, "");
        getRootPane().setDefaultButton(buttonHide);
    }

    public Job createJob(String title) {
        Job job = new Job(title);
        int jobCount = 0;
        // The count is read under the same lock that guards the add.
        synchronized (DialogJob.class) {
            jobs.add(job);
            jobCount = jobs.size();
        }
        final int jobCounter = jobCount;
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                addJobToPanel(panel, frame, job, jobCounter);
            }
        });
        return job;
    }

    private void addJobToPanel(final JPanel panel, final JFrame frame, Job job, int jobCount) {
        // The instance fields are used here rather than the parameters.
        this.panel.add(job, "growx, wrap");
        job.setVisible(true);
        this.frame.setVisible(true);
        this.frame.toFront();
    }

    public void removeJob(Job job) {
        int jobCount = 0;
        synchronized (DialogJob.class) {
            jobs.remove(job);
            jobCount = jobs.size();
        }
        final int jobCounter = jobCount;
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                removeJobFromPanel(job, panel, frame, jobCounter);
            }
        });
        // This uses the count taken under the lock, so the hide is queued only when this removal
        // left the list empty.
        if (jobCount == 0) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    synchronized (DialogJob.class) {
                        // A job created after the removal keeps the frame visible.
                        if (!jobs.isEmpty()) {
                            return;
                        }
                    }
                    hideDialog();
                }
            });
        }
    }

    private void removeJobFromPanel(Job job, final JPanel panel, final JFrame frame, int jobCount) {
        job.setVisible(false);
        this.panel.remove(job);
    }

    private void hideDialog() {
        setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        // The icon is refreshed from the main window only while the frame is hidden, and every
        // show re-centres the frame on the main window.
        if (!isVisible()) {
            setIconImage(SensorGraph.getSensorGraph().getIconImage());
        }
        if (visible) {
            setLocationRelativeTo(SensorGraph.getSensorGraph());
        }
        // Then set visible accordingly
        super.setVisible(visible);
    }

    private void actionHide() {
        hideDialog();
    }
}
