/* Stand-in for the ProGuard annotation of the same name, which no registry here serves: compile only. */
package proguard.annotation;

public @interface Keep {
}
