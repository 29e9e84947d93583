/*
 * Marker interface with no methods, used as the type of SceneDetector's owner, which the detector
 * casts back to BBallGame.
 */
package app.logic.scene;

public interface GameComponent {
}
