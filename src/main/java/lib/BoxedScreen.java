/*
 * Adds an on-screen box position and size to Screen for subclasses that draw inside a panel.
 */
package lib;

public abstract class BoxedScreen extends Screen {
    
    int posX;
    int posY; // piirron sijainnit ruudulla.
    int boxWidth;
    int boxHeight;
    
}
