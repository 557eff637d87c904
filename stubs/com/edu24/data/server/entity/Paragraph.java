// Replacement for the app's server entity, which this module cannot have.
package com.edu24.data.server.entity;

public class Paragraph {
    /** The paragraph's place in the video, in seconds. */
    public int point;
}
