/*
 * Builds a Swing editor for an audio routing graph: each internal frame on a desktop controls one
 * CAMachine, and lines with arrowheads are painted from every input frame to the frame it feeds.
 * Startup creates a CASink frame at the desktop centre; frames for machines that are
 * CADestinations offer buttons that create Sampler or Mixer frames wired to them, plus a DSP
 * chooser whose DSPType builds an effect and its slider panel. Every frame goes through createBox,
 * which registers it in the machines list that painting walks, and each child is also held in its
 * output's inputs list until its frame is closed. Sliders turn integer positions into float
 * parameters and report them through status, which keeps or times out the message in the bottom
 * label.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.dsp.DSP;
import owg.competent.dsp.Freeverb;
import owg.competent.dsp.HardLimiter;
import owg.competent.dsp.HighPass;
import owg.competent.dsp.LowPass;
import owg.competent.machines.CADestination;
import owg.competent.machines.CAMachine;
import owg.competent.machines.CAMixer;
import owg.competent.machines.CASampler;
import owg.competent.machines.CASink;
import owg.competent.soundfile.CAClipLoader;

/**
 * Holds the window, desktop, file dialog and machine list that every MachineBox and DSPType panel
 * reaches through the enclosing instance.
 */
public class AudioGraph {
	
	/**
	 * Tells status what to do with the hover lock on the message.
	 */
	public enum Sustain { ENABLE, DISABLE, KEEP }
	
	/**
	 * Pairs a DSP built by DSPType with the panel of sliders that controls it.
	 */
	public static class DSPSlot {
		public final DSP dsp;
		public final JPanel ui;
		public DSPSlot(DSP dsp, JPanel ui) {
			this.dsp = dsp;
			this.ui = ui;
		}
	}
	
	/**
	 * Slider whose integer position is mapped to a float by floatFunc and shown in the status
	 * label. It is an inner class, so DSPType creates it through an instance with g.new. Hovering
	 * locks the status message on this slider's name. The default stateChanged refreshes the
	 * message with KEEP; subclasses that override stateChanged without calling super only show
	 * their value on hover.
	 */
	public abstract class AGSlider extends JSlider implements ChangeListener {
		
		public AGSlider(int min, int max, int val, String name) {
			super(min, max, val);
			setName(name);
			addChangeListener(this);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					displayStatus(Sustain.ENABLE);
				}
				@Override
				public void mouseExited(MouseEvent e) {
					displayStatus(Sustain.DISABLE);
				}
			});
		}
		
		/**
		 * Reports the current mapped value under the slider's name; sus decides whether the
		 * message stays or is cleared by the timer.
		 */
		public void displayStatus(Sustain sus) {
			status(getName(), getFloatValue(), sus);
		}
		
		public float getFloatValue() {
			return floatFunc(getValue());
		}
		
		@Override
		public void stateChanged(ChangeEvent e) {
			displayStatus(Sustain.KEEP);
		}
		
		/**
		 * Default mapping divides by 100, so a 0..200 slider gives 0.0..2.0 and position 150 gives
		 * 1.5. Overrides change the scale for the cutoff and resonance sliders.
		 */
		public float floatFunc(int value) {
			return value / 100f;
		}
		
	}
	
	/**
	 * Frame for one machine plus its graph links. output is the box this machine feeds and is null
	 * only for the sink created at startup; inputs holds the boxes created from this frame's Add
	 * buttons.
	 */
	public class MachineBox {
		public final CAMachine machine;
		public final JInternalFrame iframe;
		/**
		 * Clips enqueued on the sampler, in queue order; kept here so labels can be numbered and
		 * channel counts read.
		 */
		final ArrayList<CAClip> clips = new ArrayList<CAClip>();
		final ArrayList<MachineBox> inputs = new ArrayList<>();
		final MachineBox output;
		/**
		 * Non-null only while the Channel Matrix box is ticked; indexed [clip channel][output
		 * channel].
		 */
		AGSlider[][] channelMatrixSliders = null;
		
		public MachineBox(CAMachine machine, MachineBox output) {
			this.machine = machine;
			this.output = output;
			// Closable only when there is an output, so the sink frame cannot be closed and the
			// close handler below always has an output.inputs to reach.
			iframe = new JInternalFrame(null, false, output != null, false, false);
			JPanel content = new JPanel(new GridBagLayout());
			content.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.gridy = 0;
			iframe.setContentPane(content);
			c.gridx = 0;
			c.weightx = 0;
			content.add(new JLabel("Gain"), c);
			c.gridx = 1;
			c.weightx = 1;
			// 0..200 maps to gain 0.0..2.0, starting at 1.0. This override sends the value
			// straight to the machine without calling super, so the status label changes only on
			// hover.
			AGSlider gain = new AGSlider(0, 200, 100, "Gain") {
				@Override
				public void stateChanged(ChangeEvent e) {
					machine.setGain(1/30d, getFloatValue());
				}
			};
			gain.setBackground(null);
			content.add(gain, c);
			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			content.add(new JLabel("Frequency"), c);
			c.gridx = 1;
			c.weightx = 1;
			// Same 0.0..2.0 scale as gain, passed to setFrequency with the same 1/30 first
			// argument.
			AGSlider frequency = new AGSlider(0, 200, 100, "Frequency") {
				@Override
				public void stateChanged(ChangeEvent e) {
					machine.setFrequency(1/30d, getFloatValue());
				}
			};
			frequency.setBackground(null);
			content.add(frequency, c);
			c.gridy++;
			if (machine instanceof CADestination) {
				final CADestination destination = (CADestination)machine;
				final JPanel contentSlot = new JPanel(new BorderLayout());
				contentSlot.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.DARK_GRAY), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
				c.gridx = 0;
				c.weightx = 0;
				content.add(new JLabel("DSP"), c);
				c.gridx = 1;
				c.weightx = 1;
				final JComboBox dspBox = new JComboBox(DSPType.values());
				content.add(dspBox, c);
				// Each selection replaces the slot's content: the old panel is removed and
				// resetFunc is called on the destination before the chosen DSPType builds a new
				// DSP on it. None yields null, leaving the slot empty; pack resizes the frame to
				// fit the new panel.
				dspBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						contentSlot.removeAll();
						destination.resetFunc();
						DSPType item = (DSPType)dspBox.getSelectedItem();
						DSPSlot newDSP = item.createDSP(AudioGraph.this, destination);
						if (newDSP != null) {
							contentSlot.add(newDSP.ui, BorderLayout.CENTER);
						}
						contentSlot.revalidate();
						iframe.pack();
					}
				});
				c.gridy++;
				c.gridx = 0;
				c.weightx = 0;
				c.gridwidth = 2;
				content.add(contentSlot, c);
				c.gridy++;
				c.gridx = 0;
				c.weightx = 0;
				c.gridwidth = 2;
				JPanel buttons = new JPanel(new GridLayout(1, -1));
				final JButton newSampler = new JButton("Add Sampler");
				newSampler.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						Point pt = newSampler.getLocationOnScreen();
						Point ref = desktop.getLocationOnScreen();
						// The new sampler is centred on this button's centre in desktop
						// coordinates, found by subtracting the desktop's screen position from the
						// button's; it is recorded as an input of this box and the repaint draws
						// its link line.
						inputs.add(createBox(new CASampler(destination), MachineBox.this, pt.x + newSampler.getWidth() / 2 - ref.x, pt.y + newSampler.getHeight() / 2 - ref.y));
						desktop.repaint();
					}
				});
				buttons.add(newSampler);
				final JButton newMixer = new JButton("Add Mixer");
				newMixer.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						Point pt = newMixer.getLocationOnScreen();
						Point ref = desktop.getLocationOnScreen();
						// Same placement and linking as Add Sampler, but creates a mixer feeding
						// this destination.
						inputs.add(createBox(new CAMixer(destination), MachineBox.this, pt.x + newMixer.getWidth() / 2 - ref.x, pt.y + newMixer.getHeight() / 2 - ref.y));
						desktop.repaint();
					}
				});
				buttons.add(newMixer);
				content.add(buttons, c);
				c.gridwidth = 1;
				c.gridy++;
			}
			if (machine instanceof CASampler) {
				final CASampler sampler = (CASampler)machine;
				content.setBackground(new Color(0xD0FFD0));
				iframe.setTitle("Sampler");
				// The gridheight of 2 set here has to be reset to 1 after this two-row section.
				c.gridx = 0;
				c.gridwidth = 1;
				c.gridheight = 2;
				c.weightx = 0;
				final JPanel channelMatrixUI = new JPanel(new GridLayout(2, 2));
				channelMatrixUI.setPreferredSize(new Dimension(1, 1));
				final JCheckBox channelMatrixBox = new JCheckBox("<html><body>Channel<br>Matrix</body></html>");
				content.add(channelMatrixBox, c);
				c.gridx = 1;
				c.weightx = 1;
				content.add(channelMatrixUI, c);
				// Ticking builds a 2x2 grid of sliders sharing one channelMatrix array, all
				// starting at 1.0 (position 100); each slider writes its own cell and resends the
				// whole array. Unticking drops the slider references, so updateChannelEnablement
				// does nothing, and clears the sampler's matrix.
				channelMatrixBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (channelMatrixBox.isSelected()) {
							channelMatrixSliders = new AGSlider[2][2];
							final float[][] channelMatrix = new float[2][2];
							for (int clipChannel = 0; clipChannel < 2; clipChannel++) {
								for (int outputChannel = 0; outputChannel < 2; outputChannel++) {
									// Fixed copies of the loop counters so each slider's handler
									// writes its own cell.
									final int i = clipChannel;
									final int j = outputChannel;
									channelMatrix[i][j] = 1f;
									AGSlider gain = new AGSlider(0, 200, 100, "ChannelMatrix[" + i + "][" + j + "]") {
										@Override
										public void stateChanged(ChangeEvent e) {
											channelMatrix[i][j] = getFloatValue();
											sampler.setChannelMatrix(1/30d, channelMatrix);
										}
									};
									gain.setToolTipText("The contribution of clip channel " + i + " to speaker channel " + j);
									channelMatrixSliders[i][j] = gain;
									channelMatrixUI.add(gain);
								}
							}
							// Disables rows for clip channels that no enqueued clip has, e.g. row
							// 1 when only mono clips are queued.
							updateChannelEnablement();
							// The starting matrix is sent with 0 as the first argument rather than
							// the 1/30 the sliders use.
							sampler.setChannelMatrix(0, channelMatrix);
							channelMatrixUI.revalidate();
							iframe.pack();
						} else {
							channelMatrixSliders = null;
							sampler.clearChannelMatrix();
							channelMatrixUI.removeAll();
							channelMatrixUI.revalidate();
							iframe.pack();
						}
					}
				});
				// Skips both rows taken by the checkbox section.
				c.gridy += 2;
				c.gridheight = 1;
				c.weightx = 0;
				c.gridx = 0;
				c.gridwidth = 2;
				final JPanel clipSlot = new JPanel(new GridLayout(-1, 1));
				content.add(clipSlot, c);
				c.gridy++;
				c.gridx = 0;
				c.gridwidth = 2;
				JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
				final JButton load = new JButton("Enqueue Clip");
				load.setBackground(new Color(0x80FF80));
				buttons.add(load);
				load.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						clipDialog.setFile("*.mp3;*.ogg;*.wav");
						clipDialog.setLocationRelativeTo(load);
						clipDialog.setVisible(true);
						String fname = clipDialog.getFile();
						if (fname != null) {
							File f = new File(clipDialog.getDirectory(), fname);
							try {
								CAClip clip = CAClipLoader.read(f);
								if (clip == null) {
									JOptionPane.showMessageDialog(frame, "The file \"" + fname + "\" was not recognized as a supported audio file.", "Unsupported audio file", JOptionPane.ERROR_MESSAGE);
								} else {
									sampler.enqueueClip(clip);
									// Index is taken before adding, so labels count from 0 in
									// enqueue order: the first clip reads "0: name".
									int index = clips.size();
									clips.add(clip);
									updateChannelEnablement();
									clipSlot.add(new JLabel(index + ": " + fname));
									clipSlot.revalidate();
									iframe.pack();
								}
							} catch (IOException err) {
								JOptionPane.showMessageDialog(frame, "There was an error reading the file \"" + fname + "\"", "Error reading file", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				});
				final JButton clear = new JButton("Clear");
				buttons.add(clear);
				clear.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						sampler.clearClipQueue();
						clips.clear();
						updateChannelEnablement();
						clipSlot.removeAll();
						clipSlot.revalidate();
						iframe.pack();
					}
				});
				final JCheckBox loop = new JCheckBox("Looping");
				buttons.add(loop);
				loop.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						sampler.setLooping(loop.isSelected());
					}
				});
				content.add(buttons, c);
				c.gridy++;
				c.gridx = 0;
				c.gridwidth = 2;
				JPanel buttons2 = new JPanel(new GridLayout(1, -1));
				JButton play = new JButton("Play");
				buttons2.add(play);
				play.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						sampler.play();
					}
				});
				JButton pause = new JButton("Pause");
				buttons2.add(pause);
				pause.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						sampler.pause();
					}
				});
				JButton stop = new JButton("Stop");
				buttons2.add(stop);
				stop.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						sampler.stop();
					}
				});
				content.add(buttons2, c);
			} else if (machine instanceof CAMixer) {
				content.setBackground(new Color(0xC0E0FF));
				iframe.setTitle("Mixer");
			} else {
				content.setBackground(new Color(0xEEEEEE));
				iframe.setTitle("Sink");
			}
			// Closing detaches this box: the machine is deleted, the box leaves its output's
			// inputs and the painted machine list, and the repaint drops its link line.
			iframe.addInternalFrameListener(new InternalFrameAdapter() {
				public void internalFrameClosed(InternalFrameEvent e) {
					machine.delete();
					output.inputs.remove(MachineBox.this);
					machines.remove(MachineBox.this);
					desktop.repaint();
				}
			});
			// Link lines are drawn from frame centres, so any move or resize of a frame needs a
			// desktop repaint.
			iframe.addComponentListener(new ComponentAdapter() {
				public void componentMoved(ComponentEvent e) {
					desktop.repaint();
				}
				public void componentResized(ComponentEvent e) {
					desktop.repaint();
				}
			});
			// Packing here gives the frame its size before createBox reads getWidth to centre it.
			iframe.pack();
			iframe.setVisible(true);
		}
		
		/**
		 * Enables row i of the matrix only if some enqueued clip has more than i channels, using
		 * the largest channel count across clips. Example: one mono and one stereo clip give a
		 * count of 2, so both rows are enabled; with only mono clips row 1 is disabled.
		 */
		protected void updateChannelEnablement() {
			if (channelMatrixSliders != null) {
				int channelCount = 0;
				for (CAClip c : clips) {
					channelCount = Math.max(channelCount, c.getChannelCount());
				}
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 2; j++) {
						channelMatrixSliders[i][j].setEnabled(i < channelCount);
					}
				}
			}
		}
		
	}
	
	public static void main(String[] args) {
		// Initializes CALoader before any machine exists, then builds the window on the Swing
		// event thread.
		CALoader.initialize();
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			new AudioGraph();
		}});
	}

	/**
	 * Choices in the DSP combo box. Each constant builds its DSP on the given destination plus a
	 * grid of labelled sliders that push changes into it; None builds nothing and returns null,
	 * which the combo handler treats as an empty slot.
	 */
	public static enum DSPType {
		
		None {
			@Override
			DSPSlot createDSP(AudioGraph g, CADestination machine) {
				return null;
			}
		},
		HardLimiter {
			@Override
			DSPSlot createDSP(AudioGraph g, CADestination machine) {
				final HardLimiter dsp = new HardLimiter(machine);
				JPanel ui = new JPanel(new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				c.fill = GridBagConstraints.BOTH;
				c.gridy = 0;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Max Gain"), c);
				c.gridx = 1;
				c.weightx = 1;
				// 0..100 maps to 0.0..1.0, the same as the default mapping. Calls super so
				// dragging also updates the status label.
				final AGSlider maxGain = g.new AGSlider(0, 100, 100, "Max Gain") {
					public float floatFunc(int value) {
						return value/100f;
					};
					public void stateChanged(ChangeEvent e) {
						super.stateChanged(e);
						dsp.setMaxGain(getFloatValue());
					}
				};
				ui.add(maxGain, c);
				c.gridy++;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Recovery Rate"), c);
				c.gridx = 1;
				c.weightx = 1;
				// 0..500 maps to 0.0..5.0 with the default divisor; each change sends both the
				// current max gain and this rate through setParams.
				final AGSlider recoveryRate = g.new AGSlider(0, 500, 100, "Recovery Rate") {
					public void stateChanged(ChangeEvent e) {
						dsp.setParams(maxGain.getFloatValue(), getFloatValue());
					}
				};
				ui.add(recoveryRate, c);
				return new DSPSlot(dsp, ui);
			}
		},
		Freeverb {
			@Override
			DSPSlot createDSP(AudioGraph g, CADestination machine) {
				// All five sliders use the default /100 mapping, so each parameter runs 0.0..1.0:
				// room size and damping start at 0.5, wet and dry at 0.33, width at 1.0.
				final Freeverb dsp = new Freeverb(machine);
				JPanel ui = new JPanel(new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				c.fill = GridBagConstraints.BOTH;
				c.gridy = 0;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Room Size"), c);
				c.gridx = 1;
				c.weightx = 1;
				AGSlider roomSize = g.new AGSlider(0, 100, 50, "Room Size") {
					public void stateChanged(ChangeEvent e) {
						dsp.setRoomSize(getFloatValue());
					}
				};
				ui.add(roomSize, c);
				c.gridy++;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Damping"), c);
				c.gridx = 1;
				c.weightx = 1;
				AGSlider damp = g.new AGSlider(0, 100, 50, "Damping") {
					public void stateChanged(ChangeEvent e) {
						dsp.setDamp(getFloatValue());
					}
				};
				ui.add(damp, c);
				c.gridy++;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Wet Signal"), c);
				c.gridx = 1;
				c.weightx = 1;
				AGSlider wet = g.new AGSlider(0, 100, 33, "Wet") {
					public void stateChanged(ChangeEvent e) {
						dsp.setWet(getFloatValue());
					}
				};
				ui.add(wet, c);
				c.gridy++;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Dry Signal"), c);
				c.gridx = 1;
				c.weightx = 1;
				AGSlider dry = g.new AGSlider(0, 100, 33, "Dry") {
					public void stateChanged(ChangeEvent e) {
						dsp.setDry(getFloatValue());
					}
				};
				ui.add(dry, c);
				c.gridy++;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Stereo Width"), c);
				c.gridx = 1;
				c.weightx = 1;
				AGSlider width = g.new AGSlider(0, 100, 100, "Stereo Width") {
					public void stateChanged(ChangeEvent e) {
						dsp.setWidth(getFloatValue());
					}
				};
				ui.add(width, c);
				c.gridy++;
				return new DSPSlot(dsp, ui);
			}
		},
		LowPass {
			@Override
			DSPSlot createDSP(AudioGraph g, CADestination machine) {
				final LowPass dsp = new LowPass(machine);
				JPanel ui = new JPanel(new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				c.fill = GridBagConstraints.BOTH;
				c.gridy = 0;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Cutoff"), c);
				c.gridx = 1;
				c.weightx = 1;
				// Returns the position unchanged, so the cutoff runs 0..4000 and starts at 400.
				final AGSlider cutoff = g.new AGSlider(0, 4000, 400, "Cutoff") {
					public float floatFunc(int value) {
						return value;
					};
					public void stateChanged(ChangeEvent e) {
						super.stateChanged(e);
						dsp.setCutoff(getFloatValue());
					}
				};
				ui.add(cutoff, c);
				c.gridy++;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Resonance"), c);
				c.gridx = 1;
				c.weightx = 1;
				// Divides by 10, so resonance runs 0.0..20.0 and starts at 4.0; each change sends
				// the current cutoff with it through setParams.
				final AGSlider resonance = g.new AGSlider(0, 200, 40, "Resonance") {
					public float floatFunc(int value) {
						return value/10f;
					};
					public void stateChanged(ChangeEvent e) {
						super.stateChanged(e);
						dsp.setParams(cutoff.getFloatValue(), getFloatValue());
					}
				};
				ui.add(resonance, c);
				return new DSPSlot(dsp, ui);
			}
		},
		HighPass {
			@Override
			DSPSlot createDSP(AudioGraph g, CADestination machine) {
				// Same slider layout and scales as LowPass, applied to a HighPass DSP.
				final HighPass dsp = new HighPass(machine);
				JPanel ui = new JPanel(new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				c.fill = GridBagConstraints.BOTH;
				c.gridy = 0;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Cutoff"), c);
				c.gridx = 1;
				c.weightx = 1;
				final AGSlider cutoff = g.new AGSlider(0, 4000, 400, "Cutoff") {
					public float floatFunc(int value) {
						return value;
					};
					public void stateChanged(ChangeEvent e) {
						super.stateChanged(e);
						dsp.setCutoff(getFloatValue());
					}
				};
				ui.add(cutoff, c);
				c.gridy++;
				c.gridx = 0;
				c.weightx = 0;
				ui.add(new JLabel("Resonance"), c);
				c.gridx = 1;
				c.weightx = 1;
				final AGSlider resonance = g.new AGSlider(0, 200, 40, "Resonance") {
					public float floatFunc(int value) {
						return value/10f;
					};
					public void stateChanged(ChangeEvent e) {
						super.stateChanged(e);
						dsp.setParams(cutoff.getFloatValue(), getFloatValue());
					}
				};
				ui.add(resonance, c);
				return new DSPSlot(dsp, ui);
			}

		},
		;
		abstract DSPSlot createDSP(AudioGraph g, CADestination machine);
		
	}

	/**
	 * Shared by every MachineBox: frame parents the error dialogs, desktop holds all frames,
	 * clipDialog is reused by every sampler, and machines is the list painting walks to draw
	 * links.
	 */
	JFrame frame = new JFrame("AudioGraph");
	JDesktopPane desktop;
	FileDialog clipDialog;
	ArrayList<MachineBox> machines;
	
	/**
	 * One-shot timer, set below, that blanks statusLabel 500 ms after a message that is not
	 * locked.
	 */
	Timer statusTimer;
	JLabel statusLabel;
	String sustainStatus;		// The string used to determine whether to sustain or time-out the status message.
	
	public AudioGraph() {
		try {
			frame.setIconImage(ImageIO.read(new File("CA.png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel content = new JPanel(new BorderLayout());
		frame.setContentPane(content);
		// A single space rather than an empty string keeps the label one text line tall when idle;
		// the timer restores the same space.
		statusLabel = new JLabel(" ");
		statusLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
		content.add(statusLabel, BorderLayout.SOUTH);
		statusTimer = new Timer(500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				statusLabel.setText(" ");
			}
		});
		statusTimer.setRepeats(false);
		clipDialog = new FileDialog(frame, "Open", FileDialog.LOAD);
		// The file dialog starts in a samples folder relative to the working directory.
		clipDialog.setDirectory(new File("samples").getAbsolutePath());
		machines = new ArrayList<MachineBox>();
		desktop = new JDesktopPane() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// Draw a line with an arrowhead at its midpoint from each input to its output
				for (MachineBox box : machines) {
					for (MachineBox other : box.inputs) {
						JInternalFrame f0 = other.iframe, f1 = box.iframe;
						int x0 = f0.getX() + f0.getWidth()/2, y0 = f0.getY() + f0.getHeight()/2;
						int x1 = f1.getX() + f1.getWidth()/2, y1 = f1.getY() + f1.getHeight()/2;
						g.drawLine(x0, y0, x1, y1);
						// Arrowhead: (dx, dy) becomes the unit vector from input to output, and
						// each barb goes back 8 px along it and 8 px to one side. Example: from
						// (0,0) to (100,0) the midpoint is (50,0), dx=1, dy=0, so the barbs end at
						// (42,8) and (42,-8), pointing toward the output.
						double midX = (x0 + x1)/2.0, midY = (y0 + y1)/2.0;
						double dx = x1 - x0, dy = y1 - y0;
						double d = Math.sqrt(dx * dx + dy * dy);
						dx /= d;
						dy /= d;
						g.drawLine((int)Math.round(midX), (int)Math.round(midY), (int)Math.round(midX - 8 * dx - 8 * dy), (int)Math.round(midY - 8 * dy + 8 * dx));
						g.drawLine((int)Math.round(midX), (int)Math.round(midY), (int)Math.round(midX - 8 * dx + 8 * dy), (int)Math.round(midY - 8 * dy - 8 * dx));
					}
				}
			}
		};
		Dimension size = new Dimension(1200, 640);
		desktop.setPreferredSize(size);
		// The sink is the root of the graph: it has no output, is centred in the 1200x640 desktop,
		// and is opened only after the window is visible.
		CASink sink = new CASink();
		createBox(sink, null, size.width/2, size.height/2);
		content.add(desktop, BorderLayout.CENTER);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		sink.open();
	}
	
	/**
	 * Registers the box for link painting and places it with its horizontal centre at cx and its
	 * top 12 px above cy. Example: a 300 px wide frame with cx 600 and cy 320 is put at (450,
	 * 308).
	 */
	public MachineBox createBox(CAMachine machine, MachineBox output, int cx, int cy) {
		MachineBox box = new MachineBox(machine, output);
		machines.add(box);
		desktop.add(box.iframe);
		box.iframe.setLocation(cx - box.iframe.getWidth()/2, cy - 12);
		box.iframe.toFront();
		return box;
	}
	
	/**
	 * Writes "name: value" to the label. ENABLE locks the message to string, DISABLE clears the
	 * lock, KEEP leaves it. If the lock matches string the timer stops and the message stays;
	 * otherwise the timer restarts and blanks the label 500 ms later. Example: hovering Max Gain
	 * locks it, its KEEP updates while dragging stay shown, and leaving clears them after 500 ms.
	 * Returns value unchanged.
	 */
	public float status(String string, float value, Sustain sus) {
		statusLabel.setText(string + ": " + value);
		if (sus == Sustain.DISABLE) {
			sustainStatus = null;
		} else if (sus == Sustain.ENABLE) {
			sustainStatus = string;
		}
		if (string.equals(sustainStatus)) {
			statusTimer.stop();
		} else {
			statusTimer.restart();
		}
		return value;
	}
	
}
