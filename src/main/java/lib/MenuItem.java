/*
 * Holds one menu option's id, its label and whether it can be chosen.
 */
package lib;

/**
 * 菜单项：承载菜单选项的标识、文本与可用状态
 */
public class MenuItem {

    public boolean enabled;
    public int id;
    public String label;

    public MenuItem(int id, String label, boolean enabled) {
        this.id = id;
        this.label = label;
        this.enabled = enabled;
    }

}
