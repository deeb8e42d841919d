/*
 * A lazily created singleton holds the open views and the current event window. register and
 * unregister keep this list and ProgramModel's registrations in step, and the broadcast methods
 * loop over a copied array.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.util.Vector;

/**
 * Keeps the open views. Registering a view here also registers it with ProgramModel, so that it
 * receives events.
 */
public class ViewHandler {
    private static ViewHandler m_instance;

    private Vector m_views = new Vector();
    private EventWindow m_eventWindow;

    public static synchronized ViewHandler getInstance() {
        if (m_instance == null)
            m_instance = new ViewHandler();
        return m_instance;
    }

    public void register(ViewInterface vi) {
        // A view registered twice is ignored, so ProgramModel is not asked to register it again.
        if (m_views.contains(vi))
            return;
        m_views.addElement(vi);
        ProgramModel.getInstance().register(vi);
    }

    public void unregister(ViewInterface vi) {
        m_views.removeElement(vi);
        ProgramModel.getInstance().unregister(vi);
    }

    /**
     * Working on a copy lets a view unregister itself during reset or refresh without upsetting
     * the loop.
     */
    private ViewInterface[] views() {
        ViewInterface[] v = new ViewInterface[m_views.size()];
        m_views.copyInto(v);
        return v;
    }

    /** Calls every view's reset(). */
    public void reset() {
        ViewInterface[] v = views();
        for (int i = 0; i < v.length; i++)
            v[i].reset();
    }

    /** Calls refresh() of every view that is a FrameView. */
    public void refresh() {
        ViewInterface[] v = views();
        for (int i = 0; i < v.length; i++)
            if (v[i] instanceof FrameView)
                ((FrameView) v[i]).refresh();
    }

    public void setWaitCursor(boolean wait) {
        Cursor c = Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
        ViewInterface[] v = views();
        // Views that are not AWT components get no cursor change.
        for (int i = 0; i < v.length; i++)
            if (v[i] instanceof Component)
                ((Component) v[i]).setCursor(c);
    }

    public EventWindow getCurrentEventWindow() {
        return m_eventWindow;
    }

    public void setCurrentEventWindow(EventWindow w) {
        m_eventWindow = w;
    }
}
