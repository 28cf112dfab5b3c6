/*
 * Describes a callable function: name, argument bounds, determinism, varargs, nullability, and
 * invocation with a session context.
 */
package ElteTo;

public interface FunctionDefinition {
  String getName();

  int getMinArgs();

  int getMaxArgs();

  boolean isDeterministic();

  Object invoke(AbstractSessionContext context, Object[] arguments) throws Exception;

  int argumentCount(Object[] functionArguments);

  boolean isVarArgs();

  boolean isNullable();
}
