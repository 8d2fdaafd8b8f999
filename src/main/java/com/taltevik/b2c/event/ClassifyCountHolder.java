/*
 * Wraps one ClassifyAndCount set at construction and exposed through a getter.
 */
package com.taltevik.b2c.event;

import com.taltevik.b2c.model.ClassifyAndCount;

public class ClassifyCountHolder {
    private ClassifyAndCount classifyCount;

    public ClassifyCountHolder(ClassifyAndCount classifyCount) {
        this.classifyCount = classifyCount;
    }

    public ClassifyAndCount getClassifyCount() {
        return classifyCount;
    }
}
