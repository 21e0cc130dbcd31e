package com.dallalix.teldatro.holder;

/**
 * Posted after a scene is submitted; the scene screen removes the current page.
 */
public class SceneHandledEvent {
}
