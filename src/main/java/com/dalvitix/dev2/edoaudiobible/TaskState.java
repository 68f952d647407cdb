package com.dalvitix.dev2.edoaudiobible;

/** The life of a background job (a playlist file read or write); another thread may set CANCELLED. */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
