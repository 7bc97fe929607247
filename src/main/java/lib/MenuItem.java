package lib;

/**
 * 菜单项：承载菜单选项的标识、文本与选中状态
 */
public class MenuItem {

    public boolean selected;
    public int id;
    public String label;

    public MenuItem(int id, String title, boolean selected) {
        this.id = id;
        this.label = title;
        this.selected = selected;
    }

}
