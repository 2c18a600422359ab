/*
 * Stand-in for the phone's sound output, a device that these machines lack: one mixer whose
 * source lines take the emulator's MIDI synthesizer's audio and discard it, each write waiting as
 * long as its bytes would take to play. Registered as a MixerProvider after Java's own, so a real
 * sound device is still used where one exists.
 */
package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class Silent_output extends MixerProvider
{
	private static final Mixer.Info mixer_info = new Mixer.Info("Silent output", "space", "Discards sound at its pace", "1") {};
	private static final Line.Info line_info = new DataLine.Info(SourceDataLine.class, new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
		AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));
	private static final Mixer mixer = new Output_mixer();

	public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {mixer_info}; }

	public Mixer getMixer(Mixer.Info info)
	{
		if (info != mixer_info) throw new IllegalArgumentException("not this provider's mixer: " + info);
		return mixer;
	}

	private static class Output_mixer implements Mixer
	{
		public Mixer.Info getMixerInfo() { return mixer_info; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] {line_info}; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
		public boolean isLineSupported(Line.Info info) { return info.matches(line_info); }
		public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintain_sync) { throw new IllegalArgumentException("no synchronization"); }
		public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronization"); }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintain_sync) { return false; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public void open() {}
		public void close() {}
		public boolean isOpen() { return true; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type type) { return false; }
		public Control getControl(Control.Type type) { throw new IllegalArgumentException("no control " + type); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}

		public Line getLine(Line.Info info)
		{
			if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
			return new Output_line();
		}
	}

	private static class Output_line implements SourceDataLine
	{
		private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		private int buffer_size;
		private boolean open, running;
		private long frames_written, start_time;

		public void open() { open(format); }
		public void open(AudioFormat format) { open(format, (int) format.getFrameRate() / 10 * format.getFrameSize()); }

		public void open(AudioFormat format, int buffer_size)
		{
			this.format = format;
			this.buffer_size = buffer_size;
			open = true;
		}

		public void start()
		{
			// The clock counts from the frames already taken, so a restart does not rush to catch up.
			start_time = System.nanoTime() - nanos(frames_written);
			running = true;
		}

		public int write(byte[] data, int offset, int length)
		{
			frames_written += length / format.getFrameSize();
			long wait = start_time + nanos(frames_written) - System.nanoTime();
			try {
				// The bytes are discarded; the write blocks only until the frames would have
				// finished playing. A real line instead blocks until the data fits in its buffer.
				if (wait > 0) Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return length;
		}

		private long nanos(long frames) { return (long) (frames * 1e9 / format.getFrameRate()); }

		public void close() { open = running = false; }
		public void stop() { running = false; }
		/**
		 * Returns at once, where a real line blocks until its queued data has played; since write
		 * has already waited, nothing is queued here.
		 */
		public void drain() {}
		public void flush() {}
		public boolean isOpen() { return open; }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return buffer_size; }
		/**
		 * Always reports the whole buffer as free, unlike a real line, whose free space shrinks as
		 * data waits to be played.
		 */
		public int available() { return buffer_size; }
		public int getFramePosition() { return (int) frames_written; }
		public long getLongFramePosition() { return frames_written; }
		public long getMicrosecondPosition() { return nanos(frames_written) / 1000; }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
		public Line.Info getLineInfo() { return line_info; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type type) { return false; }
		public Control getControl(Control.Type type) { throw new IllegalArgumentException("no control " + type); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
	}
}
