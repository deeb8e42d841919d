import com.dec.vt.lib.EventData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

//***************************************************************************
// RunningGraph: the control panel's graph of events per graph interval over the events' time, one
// bar a interval, the newest at the right. The interval is in microseconds of event time (0 turns
// the graph off). The number of active CPUs is shown as text.
//***************************************************************************
public class RunningGraph extends Panel
{
	static final int		BAR = 4;			// pixels per bar
	static final int		MAX_BARS = 1000;

	int						m_interval = 1000000;	// the control panel's default, "1 sec"
	int						m_cpus = 0;
	long[]					m_counts = new long[MAX_BARS];	// ring of counts by interval number
	long					m_lastBucket = -1;		// interval number of the newest bar
	long					m_lastEventNum = 0;
	long					m_lastPaint = 0;
	Image					m_offscreen;

	public RunningGraph()
	{
		setBackground(Color.black);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(300, 80);
	}

	//***************************************************************************

	/** Sets the interval in microseconds; 0 turns the graph off. The bars start again. */
	public void setInterval(int interval)
	{
		m_interval = interval;
		clear();
		repaint();
	}

	public void reset()
	{
		clear();
		m_lastEventNum = 0;
		repaint();
	}

	public void setActiveCPUs(int cpus)
	{
		m_cpus = cpus;
		repaint();
	}

	/**
	 * Counts the events delivered since the last call into the interval of ed's time. ed may be
	 * null (only a repaint); force repaints at once.
	 */
	public void updateNow(EventData ed, boolean force)
	{
		if (ed != null) {
			long n = ed.m_eventNum - m_lastEventNum;
			m_lastEventNum = ed.m_eventNum;
			if (m_interval > 0 && n > 0) {
				long bucket = ed.m_time / m_interval;
				if (bucket > m_lastBucket) {
					// the intervals passed without events get empty bars
					for (long b = Math.max(m_lastBucket + 1, bucket - MAX_BARS + 1); b <= bucket; b++)
						m_counts[(int) (b % MAX_BARS)] = 0;
					m_lastBucket = bucket;
				}
				if (bucket > m_lastBucket - MAX_BARS)
					m_counts[(int) (bucket % MAX_BARS)] += n;
			}
		}
		// repaints come at most every 100 ms unless forced
		long now = System.currentTimeMillis();
		if (force || now - m_lastPaint >= 100) {
			m_lastPaint = now;
			repaint();
		}
	}

	void clear()
	{
		for (int i = 0; i < MAX_BARS; i++)
			m_counts[i] = 0;
		m_lastBucket = -1;
	}

	//***************************************************************************

	public void update(Graphics g)
	{
		paint(g);
	}

	public synchronized void paint(Graphics screen)
	{
		if (screen == null)
			return;
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0)
			return;
		if (m_offscreen == null || m_offscreen.getWidth(null) != d.width
			|| m_offscreen.getHeight(null) != d.height)
			m_offscreen = createImage(d.width, d.height);
		if (m_offscreen == null)
			return;
		Graphics g = m_offscreen.getGraphics();
		g.setColor(Color.black);
		g.fillRect(0, 0, d.width, d.height);
		g.setFont(Util.getSmallFont());
		FontMetrics fm = g.getFontMetrics();
		int top = fm.getHeight() + 2;
		int h = d.height - top - 2;

		String text;
		if (m_interval <= 0)
			text = "Graph off";
		else {
			int bars = Math.min(MAX_BARS, d.width / BAR);
			long max = 1;
			for (int i = 0; i < bars && m_lastBucket - i >= 0; i++)
				max = Math.max(max, m_counts[(int) ((m_lastBucket - i) % MAX_BARS)]);
			g.setColor(Color.green);
			for (int i = 0; i < bars && m_lastBucket - i >= 0; i++) {
				long c = m_counts[(int) ((m_lastBucket - i) % MAX_BARS)];
				int bh = (int) (c * h / max);
				g.fillRect(d.width - (i + 1) * BAR, d.height - 2 - bh, BAR - 1, bh);
			}
			text = "Events per " + (m_interval >= 1000000 ? (m_interval / 1000000) + " s"
									: (m_interval / 1000) + " ms") + " (max " + max + ")";
		}
		g.setColor(Color.white);
		g.drawString(text, 4, fm.getAscent() + 1);
		if (m_cpus > 0) {
			String cpus = "CPUs: " + m_cpus;
			g.drawString(cpus, d.width - fm.stringWidth(cpus) - 4, fm.getAscent() + 1);
		}
		g.dispose();
		screen.drawImage(m_offscreen, 0, 0, null);
	}
}
