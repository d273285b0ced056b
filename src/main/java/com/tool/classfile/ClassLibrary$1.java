/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tool.classfile;

class ClassLibrary$1 {
}
