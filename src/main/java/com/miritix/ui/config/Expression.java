/*
 * Expands "#{...}" placeholders in a string with values read from a bound context object.
 * setExpression runs parse, which turns each placeholder into a tree of Statement nodes keyed by
 * its full placeholder text. eval then walks each tree through evalStatement, resolve and invoke,
 * and substitutes the results into a copy of the text. A name resolves through ExpressionContext,
 * DynamicObject, Map, Bundle, no-arg methods, getters or public fields, and a leading "$" routes
 * it to globals. Each eval resets the warnings list, which resolve fills while it runs.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.app.DynamicObject;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Expression {

	public static final boolean DEBUG = false;
	public static final Expression Empty = new Expression();

	/**
	 * Lets a context supply named values and method calls itself, in place of the reflective
	 * lookups in resolve and invoke.
	 */
	public interface ExpressionContext {
		Object get(String name);

		Object invoke(String name, Object[] objects);
	}

	private String	expression;
	private Object	context;
	/**
	 * When true, eval rethrows a failure wrapped in RuntimeException instead of returning an empty
	 * string.
	 */
	private boolean	throwErrors	= false;

	/**
	 * One parsed access path such as user.name or a.b(c): accessor holds the dot-separated names,
	 * args holds the argument nodes of a call, and nextStatement holds the chain evaluated on the
	 * call's result. parent leads back up, so parse can return to the root when a placeholder
	 * closes.
	 */
	public static class Statement {
		private Statement nextStatement;
		public ArrayList<Statement> args;
		public Statement parent;
		public boolean isMethod = false;
		private boolean isLink;
		public boolean isArg = false;
		public ArrayList<String> accessor = new ArrayList<>();
		/**
		 * Raw text read for this node; only toString uses it, for logging.
		 */
		public String exp = "";

		public Statement() {
		}

		public Statement(ArrayList<String> accessor) {
			this.accessor = accessor;
		}

		/**
		 * Creates a child argument node linked back through parent; parse moves into it after "("
		 * and after each ",".
		 */
		public Statement addArg() {
			Statement arg = new Statement();
			arg.parent = this;
			arg.isArg = true;
			addArg(arg);
			return arg;
		}

		public Statement addArg(Statement arg) {
			if (args == null) {
				args = new ArrayList<>();
			}
			args.add(arg);
			return this;
		}

		public void add(String part) {
			accessor.add(part);
		}

		@Override
		public String toString() {
			return exp;
		}

		/**
		 * Chains a new statement that is evaluated against the result of this one.
		 */
		public Statement link() {
			Statement link = new Statement();
			this.nextStatement = link;
			link.isLink = true;
			link.parent = this;
			return link;
		}

	}

	private ArrayList<String> warnings;
	/**
	 * Keys are the complete placeholder text including "#{" and "}", so identical placeholders
	 * share one entry and are evaluated once.
	 */
	private Map<String, Statement> statementMap = new HashMap<>();
	/**
	 * Once any global is added, global consults only this map.
	 */
	Map<String,Object> globals;

	@JsonCreator
	public Expression(String exp) {
		setExpression(exp);
	}

	public Expression() {
		this("");
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * Null becomes "", so parse and eval never see null text.
	 */
	public void setExpression(String expression) {
		this.expression = expression == null ? "" : expression;
		parse();

	}

	public Expression bind(Object context) {
		this.context = context;
		return this;
	}
	
	public String eval(){
		return eval(this.context);
	}

	/**
	 * Scans one character at a time. For example, "Hi #{user.name}" yields the key "#{user.name}"
	 * with accessor [user, name], and "#{a.b(c)}" yields a method node with accessor [a, b] and
	 * one argument whose accessor is [c]. Any exception is printed, and the map keeps whatever was
	 * parsed before it.
	 */
	public void parse() {

		try {
			statementMap.clear();
			// Text without "#{" leaves the map empty, so eval returns it unchanged.
			if (this.expression.contains("#{")) {
				boolean inExp = false;
				String name = "";
				Statement statement = new Statement();
				// Gathers the full placeholder text used as the map key; it restarts after each
				// "}".
				String exp="#{";
				for (int i = 0; i < this.expression.length(); i++) {
					char c = this.expression.charAt(i);
					if (inExp) {
						exp+=c;
						statement.exp += c;
						if (c == '}') {

							inExp = false;
							// Drops the closing brace from the node's own text.
							statement.exp = statement.exp.substring(0, statement.exp.length() - 1);

							if (StringUtils.isNotEmpty(name)) {
								statement.add(name);
							}
							name = "";
							// Argument and linked nodes keep parent references, so climbing them
							// reaches the root that eval must start from.
							while (statement.parent != null) {
								statement = statement.parent;
							}
							statementMap.put(exp, statement);
							statement = new Statement();
							 exp="#{";
						} else if (c == '(') {
							statement.isMethod = true;
							statement.add(name);
							name = "";
							// An empty call such as "f()" opens no argument node, which leaves
							// args null for a no-argument invoke.
							if (i + 1 < this.expression.length()) {
								if (')' != this.expression.charAt(i + 1)) {
									statement = statement.addArg();
								}
							}
						} else if (c == ')') {
							if (StringUtils.isNotEmpty(name)) {
								statement.add(name);
								name = "";
							}
							// A ")" that ends an argument hands the argument's text to the parent
							// and returns there; a method node stays current.
							if (!statement.isMethod && statement.isArg) {

								statement.parent.exp = statement.exp + ")";
								statement.exp = statement.exp.substring(0, statement.exp.length() - 1);
								statement = statement.parent;
							}

						} else if (c == ',') {
							if (StringUtils.isNotEmpty(name)) {
								statement.add(name);
								name = "";
							}
							if (statement.isArg) {
								statement.parent.exp += statement.exp;
								statement.exp = statement.exp.substring(0, statement.exp.length() - 1);

								statement = statement.parent.addArg();
							} else {
								log("PARSE WARN: statement should be an argument: %s \n\texpression:%s\n", statement,
										this.expression);
							}
						} else if (c == '.') {
							// A dot right after ")" means the call's result becomes the new
							// context, so a linked node starts instead of the accessor growing.
							if (i > 0 && this.expression.charAt(i - 1) == ')') {
								statement = statement.link();
							}
							if (StringUtils.isNotEmpty(name)) {
								statement.add(name);
								name = "";
							}
						} else {
							name += c;
						}
					} else if (c == '{' && i > 0 && this.expression.charAt(i - 1) == '#') {
						inExp = true;
					} else {
						inExp = false;
					}

				}
			} else {
				log("constant exp: %s\n", this.expression);
			}

			for (Statement s : statementMap.values()) {
				log("PARSE: STATEMENT %s", s);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A placeholder whose result is null is skipped and stays in the output as written.
	 * String.replace substitutes every occurrence of a key, and entries are visited in HashMap
	 * order.
	 */
	public String eval(Object context) {
		String expression = "";
		try {
			// Without placeholders, the original text is returned and the context is ignored.
			if(statementMap.size() == 0){
				return this.expression;
			}

			expression =this.expression;
			warnings = new ArrayList<>();
			for (Map.Entry<String, Statement> statement : statementMap.entrySet()) {

				Object c = evalStatement(statement.getValue(), context);
				if (c == null)
					continue;
				String prevResult = expression;
				expression = expression.replace(statement.getKey(), c.toString());
				if (prevResult.equals(expression)) {
					log("statment not replaced %s in %s", statement.getKey(), expression);
				}

			}
			if (warnings.size() > 0) {
				log("WARN: " + StringUtils.join(warnings));
			}
		} catch (Exception e) {
			if (throwErrors) {
				throw new RuntimeException(e);
			}
			e.printStackTrace();
			expression = "";
		}
		return expression;
	}

	/**
	 * For a call, every accessor except the last is resolved to find the target, and the last name
	 * is invoked on it. For example, [a, b] with args resolves a and then calls b on it. A linked
	 * statement is then evaluated with this result as its context.
	 */
	private Object evalStatement(Statement statement, Object context) throws Exception {
		Object c = context;
		Object result;
		if (statement.isMethod) {
			c = resolve(statement, c, statement.accessor.size() - 1);

			result = invoke(context, c, statement.accessor.get(statement.accessor.size() - 1), statement.args);
		} else {
			result = resolve(statement, c);
		}
		if (statement.nextStatement != null) {
			log("processing next: " + statement.nextStatement);
			result = evalStatement(statement.nextStatement, result);
		}

		return result;
	}

	/**
	 * Arguments are evaluated against the outer context, not against obj. For a plain object, the
	 * method is looked up by the exact runtime classes of the argument values. A null argument
	 * therefore throws at v.getClass(), and an Integer value matches only a parameter declared as
	 * Integer.
	 */
	private Object invoke(Object context, Object obj, String name, ArrayList<Statement> args) throws Exception {
		Object o;
		log("invoke: %s on %s class:%s args: %s (%s)\n\n", name, obj, obj == null ? "" : obj.getClass().getName(),
				args == null ? 0 : args.size(), args == null ? "" : StringUtils.join(args));
		if (args == null || args.size() == 0) {// no args, just invoke
			o = obj instanceof ExpressionContext ? ((ExpressionContext) obj).invoke(name, new Object[0])
					: obj.getClass().getMethod(name).invoke(obj);
		} else {
			ArrayList<Object> vals = new ArrayList<>();
			ArrayList<Class> classes = new ArrayList<>();
			for (Statement arg : args) {
				Object v = evalStatement(arg, context);
				vals.add(v);
				classes.add(v.getClass());
				log("arg: %s val: %s class:%s\n\n", arg, v, v.getClass().getName());
			}
			if (obj instanceof ExpressionContext) {
				o = ((ExpressionContext) obj).invoke(name, vals.toArray());
			} else {
				o = obj.getClass().getMethod(name, classes.toArray(new Class[0])).invoke(obj, vals.toArray());
			}

		}
		return o;

	}

	protected Object resolve(Statement statement, Object c) {
		return resolve(statement, c, statement.accessor.size());

	}

	/**
	 * Applies the first len names in turn, each to the previous result. A null stops the walk,
	 * records a warning and is returned, and eval then skips it.
	 */
	protected Object resolve(Statement statement, Object c, int len) {

		for (int i = 0; i < len; i++) {
			c = resolve(statement.accessor.get(i), c);
			if (c == null) {
				warnings.add(
						"#failed to bind expression: " + statement + " " + statement.accessor.get(i) + " result was null");
				break;
			}
		}

		return c;
	}

	/**
	 * After the "$" globals and ExpressionContext checks, the lookup order is: DynamicObject
	 * property, then DynamicObject method, Map key, Bundle key, a public no-arg method named name,
	 * "get" plus the capitalised name (so "name" tries getName), and finally a public field. A
	 * name found nowhere, or any exception, yields "".
	 */
	public Object resolve(String name, Object ctx) {
		try {
			Object o;
			if (name.startsWith("$")) {
				log("resolve: global %s", name);
				// Every "$" is removed, so "$app" looks up the global "app".
				o = global(name.replace("$", ""));
			} else if (ctx instanceof ExpressionContext) {
				log("RESOLVE: ExpressionContext Prop %s -v: %s -ctx:%s %s", name,
						((ExpressionContext) ctx).get(name), ctx, ctx.getClass().getName());
				o = ((ExpressionContext) ctx).get(name);
			} else {
				
				if (ctx instanceof DynamicObject) {
					DynamicObject dobj = (DynamicObject) ctx;
					if (dobj.hasProp(name)) {
						log("RESOLVE: DynamicObject Prop %s -v: %s -ctx:%s %s", name, dobj.prop(name),
								ctx, ctx.getClass().getName());
						return dobj.prop(name);
					} else if (dobj.hasMethod(name)) {
						Object v = dobj.invoke(name);
						log("RESOLVE: DynamicObject Prop %s -v: %s -ctx:%s %s", name, v,
								ctx, ctx.getClass().getName());
						return v;
					}
					log("RESOLVE: DynamicObject NOT FOUND %s -ctx:%s %s", name, ctx, ctx.getClass().getName());

				}

				// A DynamicObject without the name falls through to these checks rather than
				// failing.
				if (ctx instanceof Map) {
					Map map = (Map) ctx;
					if (map.containsKey(name)) {
						log("RESOLVE: MAP %s -v: %s -ctx:%s %s", name, map.get(name), ctx, ctx.getClass().getName());
						return map.get(name);
					} else {
						log("RESOLVE: MAP NOTFOUND %s  -ctx:%s %s", name, ctx, ctx.getClass().getName());
					}
				}
				if (ctx instanceof Bundle) {
					Bundle bundle = (Bundle) ctx;
					if (bundle.containsKey(name)) {
						log("RESOLVE: BUNDLE %s -v: %s -ctx:%s %s", name, bundle.get(name), ctx,
								ctx.getClass().getName());
						return bundle.get(name);
					} else {
						log("RESOLVE: BUNDLE NOTFOUND %s  -ctx:%s %s", name, ctx, ctx.getClass().getName());
					}
				}
				Method method = null;
				try {
					method = ctx.getClass().getMethod(name);
					log("RESOLVE: Method %s -v: %s -ctx:%s %s", name, method.invoke(ctx), ctx,
							ctx.getClass().getName());
				} catch (NoSuchMethodException e) {
					try {
						String getter = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
						method = ctx.getClass().getMethod(getter);
						log("RESOLVE: Getter(%s) %s -v: %s -ctx:%s %s", name, getter, method.invoke(ctx), ctx,
								ctx.getClass().getName());
					} catch (NoSuchMethodException e1) {
						// no getter either, fall back to a public field
					}
				}

				if (method != null) {
					o = method.invoke(ctx);
				} else {
					try {
						Field f = ctx.getClass().getField(name);
						log("RESOLVE: Field %s -v: %s -ctx:%s %s", name, f.get(ctx), ctx, ctx.getClass().getName());
						o = f.get(ctx);
					} catch (NoSuchFieldException e) {
						log("expression %s was not not found in object: %s\n", name, ctx.getClass().getName());
						o = "";
					}
				}
			}
			return o;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Without added globals, "app" matches in any letter case and returns App.instance(), while
	 * only the exact "config" returns App.config(); any other name gives null.
	 */
	public Object global(String name){
		if(globals != null){
			return globals.get(name);
		}
		if(name.equalsIgnoreCase("app")){
			return App.instance();
		}else if(name.equals("config")){
			return App.config();
		}
		return null;
	}

	@Override
	public String toString(){
		return expression;
	}
	/**
	 * Discards its arguments, so the diagnostic calls produce no output unless a subclass
	 * overrides this method.
	 */
	public void log(String format, Object... objects) {
	}
	public void addGlobals(String key, Object inst) {
		if(globals == null){
			globals = new HashMap<>();
		}
		globals.put(key,inst);
		
	}

}
