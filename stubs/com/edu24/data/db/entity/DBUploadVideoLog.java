// Replacement for the app's database entity, which this module cannot have; the module only
// creates it.
package com.edu24.data.db.entity;

public class DBUploadVideoLog {
}
