/*
 * Decides whether a JSON node's value satisfies a condition given as an operator string and an
 * operand string. The node's own type picks the branch (long, int, double or text), and the
 * operand is parsed or unquoted to match that type. The numeric branches support ==, != or <>, >,
 * >=, < and <=, while text supports only equality and inequality. Any other node type or operator
 * yields false.
 */
package com.fasterxml.jackson.jsonpath.internal.filter.eval;

import com.fasterxml.jackson.databind.JsonNode;

public class ExpressionEvaluator {
   /**
    * Returns true only when the operator is recognised for the node's type and the comparison
    * holds. The operand must be non-null because trim is called on it, and an unparsable number
    * propagates a NumberFormatException.
    */
   static public boolean eval(JsonNode value, String operator, String operand) {
      if (value.isLong()) {
         Long leftOperand = value.asLong();
         Long rightOperand = Long.parseLong(operand.trim());

         if ("==".equals(operator)) {
            // Unboxing with longValue makes this compare numbers rather than Long object
            // references.
            return leftOperand.longValue() == rightOperand.longValue();
         }
         if ("!=".equals(operator) || "<>".equals(operator)) {
            return leftOperand.longValue() != rightOperand.longValue();
         }

         if (">".equals(operator)) {
            return leftOperand > rightOperand;
         }
         if (">=".equals(operator)) {
            return leftOperand >= rightOperand;
         }

         if ("<".equals(operator)) {
            return leftOperand < rightOperand;
         }
         if ("<=".equals(operator)) {
            return leftOperand <= rightOperand;
         }
      } else if (value.isInt()) {
         Integer leftOperand = value.asInt();
         // The operand must fit in int range, so "3000000000" throws a NumberFormatException here.
         Integer rightOperand = Integer.parseInt(operand.trim());

         if ("==".equals(operator)) {
            return leftOperand.intValue() == rightOperand.intValue();
         }
         if ("!=".equals(operator) || "<>".equals(operator)) {
            return leftOperand.intValue() != rightOperand.intValue();
         }

         if (">".equals(operator)) {
            return leftOperand > rightOperand;
         }
         if (">=".equals(operator)) {
            return leftOperand >= rightOperand;
         }

         if ("<".equals(operator)) {
            return leftOperand < rightOperand;
         }
         if ("<=".equals(operator)) {
            return leftOperand <= rightOperand;
         }
      } else if (value.isDouble()) {
         Double leftOperand = value.asDouble();
         Double rightOperand = Double.parseDouble(operand.trim());

         if ("==".equals(operator)) {
            return leftOperand.doubleValue() == rightOperand.doubleValue();
         }
         if ("!=".equals(operator) || "<>".equals(operator)) {
            return leftOperand.doubleValue() != rightOperand.doubleValue();
         }

         if (">".equals(operator)) {
            return leftOperand > rightOperand;
         }
         if (">=".equals(operator)) {
            return leftOperand >= rightOperand;
         }

         if ("<".equals(operator)) {
            return leftOperand < rightOperand;
         }
         if ("<=".equals(operator)) {
            return leftOperand <= rightOperand;
         }
      } else if (value.isTextual()) {
         String leftOperand = value.asText();
         String rightOperand = operand.trim();

         // Strips one quote at each end independently, so " 'abc' " trims to "'abc'" and becomes
         // "abc", and "'abc" also becomes "abc".
         if (rightOperand.startsWith("'")) {
            rightOperand = rightOperand.substring(1);
         }
         if (rightOperand.endsWith("'")) {
            rightOperand = rightOperand.substring(0, rightOperand.length() - 1);
         }

         // Ordering operators are not handled for text, so ">" and the like fall through and
         // return false.
         if ("==".equals(operator)) {
            return leftOperand.equals(rightOperand);
         }
         if ("!=".equals(operator) || "<>".equals(operator)) {
            return !leftOperand.equals(rightOperand);
         }
      }

      // TODO
      // what to do with comparison other than equality
      // and with null values
      return false;
   }
}
