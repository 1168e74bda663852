// Stand-in for the com.core.sdk framework (not served by any registry): the kinds of framework tasks.
package com.core.sdk.task;

public enum TaskType {
    download
}
