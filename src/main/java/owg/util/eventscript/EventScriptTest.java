/*
 * Runs a small demo of EventScript with the Swing event thread as the game thread. The script's
 * run method executes on its own thread and calls say, sleep, question and playerGoTo. Each of
 * these builds a task whose body runs on the event thread, where it opens a dialog or hooks the
 * timer. The script blocks in await until a dialog close or a timer tick calls complete, and both
 * completion and cancellation exit the process.
 */
package owg.util.eventscript;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class EventScriptTest {
	JFrame f;
	JPanel p;
	Timer t;
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new EventScriptTest();
			}
		});
	}
	
	int playerX = 128;
	int playerY = 100;
	int partyX = 512;
	int partyY = 100;
	
	public EventScriptTest() {
		// On yes, the walk starts without being awaited, so the player moves while the next
		// message is open, and arrival is awaited afterwards; on no, the walk off the left edge is
		// awaited before the last message.
		final EventScript script = new EventScript("TestScript") {
			protected void run() {
				say("Hello");
				sleep(30);
				if(question("Do you want to go to a party")) {
					VoidTask goToParty = playerGoTo(partyX, partyY);
					say("You are going to the party!!");
					goToParty.await();
					say("You are now at the party!!!!");
				} else {
					playerGoTo(-16, playerY).await();
					say("You suck");
				}
			}
			
			protected void completed() {
				System.exit(0);
			}
			
			protected void cancelled() {
				System.exit(0);
			}
		};
		f = new JFrame();
		p = new JPanel() {
			private static final long serialVersionUID = 4509514513603302666L;
			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(Color.RED);
				g.fillRect(partyX - 32, partyY - 16, 64, 32);
				g.setColor(Color.BLACK);
				g.drawString("PARTY", partyX - 24, partyY + 12);
				g.setColor(Color.BLUE);
				g.fillOval(playerX - 16, playerY - 16, 32, 32);
			}
		};
		p.setPreferredSize(new Dimension(640, 480));
		f.add(p);
		f.pack();
		// The listener below handles closing: dispose interrupts the script thread, waits for it
		// to end, then calls cancelled, which exits.
		f.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				script.dispose();
			}
		});
		f.setLocationRelativeTo(null);
		// Tasks that wait on time add a listener to this 33 ms timer and remove it when finished.
		t = new Timer(33, null);
		t.setRepeats(true);
		// Blocks until the script awaits its first task and then runs that task here, so the first
		// dialog opens before the frame is shown.
		script.start();
		f.setVisible(true);
		t.start();
	}
	
	public void say(String message) {
		new VoidTask() {
			public void run() {
				final JDialog d = new JDialog(f, "Message", false);
				final JOptionPane jp =
						new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE);
				d.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent event) {
						d.dispose();
					}
					
					public void windowClosed(WindowEvent event) {
						// Reached from both the option buttons and the close button, since each
						// path disposes the dialog.
						complete();
					}
				});
				jp.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						if (d.isVisible() && event.getSource() == jp
								&& (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
							if (event.getNewValue() != null && event.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
								d.dispose();
							}
						}
					}
				});
				d.add(jp);
				d.pack();
				d.setLocationRelativeTo(f);
				d.setResizable(false);
				d.setVisible(true);
			}
		}.await();
	}
	
	/**
	 * Counts timer ticks, not milliseconds: sleep(30) finishes after 30 ticks of 33 ms, about 990
	 * ms.
	 */
	public void sleep(final long time) {
		new VoidTask() {
			public void run() {
				t.addActionListener(new ActionListener() {
					long currentTime = 0;
					
					@Override
					public void actionPerformed(ActionEvent event) {
						currentTime++;
						if(currentTime >= time) {
							t.removeActionListener(this);
							complete();
						}
					}
				});
			}
		}.await();
	}
	
	/**
	 * The task body is queued at construction and runs when the game thread next runs pending
	 * tasks; the caller chooses when to await.
	 */
	public VoidTask playerGoTo(final int x, final int y) {
		return new VoidTask() {
			public void run() {
				t.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						// Each tick moves each axis 8 pixels toward the target and clamps
						// overshoot, so x from 128 to 512 takes 48 ticks.
						if(playerX < x) {
							playerX += 8;
							if(playerX >= x) playerX = x;
						} else if(playerX > x) {
							playerX -= 8;
							if(playerX <= x) playerX = x;
						}
						if(playerY < y) {
							playerY += 8;
							if(playerY >= y) playerY = y;
						} else if(playerY > y) {
							playerY -= 8;
							if(playerY <= y) playerY = y;
						}
						if(playerX == x && playerY == y) {
							t.removeActionListener(this);
							complete();
						}
						p.repaint();
					}
				});
			}
		};
	}
	
	public boolean question(final String message) {
		return new EventTask<Boolean>() {
			public void run() {
				final JDialog d = new JDialog(f, "Question", false);
				final JOptionPane jp =
						new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
				d.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent event) {
						d.dispose();
					}
					
					public void windowClosed(WindowEvent event) {
						// Completes with true only when the chosen value equals YES_OPTION.
						complete(jp.getValue().equals(JOptionPane.YES_OPTION));
					}
				});
				jp.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						if (d.isVisible() && event.getSource() == jp
								&& (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
							if (event.getNewValue() != null && event.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
								d.dispose();
							}
						}
					}
				});
				d.add(jp);
				d.pack();
				d.setLocationRelativeTo(f);
				d.setResizable(false);
				d.setVisible(true);
			}
		}.await();
	}
}
