/*
 * Stand-in for the commercial widget library's radio button panel: a BorderPanel whose
 * Checkboxes join one CheckboxGroup, so that one of them is chosen at a time.
 */
package symantec.itools.awt;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.beans.PropertyVetoException;

public class RadioButtonGroupPanel extends BorderPanel
{
    private CheckboxGroup m_group = new CheckboxGroup();
    private int m_selectedIndex = -1;

    public RadioButtonGroupPanel() {
    }

    /** Chooses the index-th Checkbox (also one added later). */
    public void setSelectedRadioButtonIndex(int index) throws PropertyVetoException {
        m_selectedIndex = index;
        int n = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) instanceof Checkbox && n++ == index)
                ((Checkbox) getComponent(i)).setState(true);
        }
    }

    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        if (comp instanceof Checkbox) {
            Checkbox box = (Checkbox) comp;
            box.setCheckboxGroup(m_group);
            int n = 0;
            for (int i = 0; i < getComponentCount(); i++) {
                if (getComponent(i) == box)
                    break;
                if (getComponent(i) instanceof Checkbox)
                    n++;
            }
            if (n == m_selectedIndex)
                box.setState(true);
        }
    }
}
