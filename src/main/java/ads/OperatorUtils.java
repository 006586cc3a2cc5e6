/*
 * Evaluates one binary step of an expression (integer arithmetic, numeric comparison or boolean
 * logic), choosing the operation by its symbol string, and lists the known symbols in groups.
 */
package ads;

public class OperatorUtils
{
    //运算符："*":乘，"/":除，"%"(取模），"+"加，"-"减，">"，"<"大于，小于，>=，<= ，"!="不等，"=="等，，等号： "=" 赋予，"and","&&"与，"or","||"或，"not","!"非，“&”，“|”,("、(
    public static String[] operators = {"*", "/", "%", "+", "-", ">", "<", ">=", "<=", "!=", "==", "=", "and", "or", "not", "&&", "||", "!", "&", "|", "(", ")"};

    public static String[] arithmeticOps = {"*", "/", "%", "+", "-"};
    public static String[] compareOps = {">", "<", ">=", "<=", "!=", "=="};
    public static String[] logicOps = {"and", "or", "not", "&&", "||", "!"};


    //算数符号运算
    public static int evalArithmetic(int a, int b, String opType)
    {
        // Java int rules apply: / truncates toward zero (7 / 2 = 3, -7 % 3 = -1), overflow wraps,
        // a b of zero throws ArithmeticException, and an unknown op returns 0.
        switch(opType){
            case "+":
                return a + b;
            case "-":
                return a - b;
            case "*":
                return a * b;
            case "/":
                return a / b;
            case "%":
                return a % b;
            default:
                return 0;
        }
    }

    /**
     * Compares as doubles, so int operands widen without loss; an unknown op returns false.
     */
    public static boolean evalCompare(double a, double b, String opType)
    {
        switch(opType){
            case ">":
                return a > b;
            case ">=":
                return a >= b ;
            case "<":
                return a < b;
            case "<=":
                return a <= b;
            case "!=":
                return a != b;
            case "==":
                return a == b;
            default:
                return false;
        }
    }

    public static boolean evalLogic(boolean a, boolean b, String opType)
    {
        // The word and symbol forms are aliases; ! and not ignore b, and any other op returns
        // false.
        switch(opType){
            case "and":
                return a && b;
            case "&&":
                return a && b;
            case "or":
                return a || b;
            case "||":
                return a || b;
            case "!":
                return !a;
            case "not":
                return !a;
            default:
                return false;
        }
    }
}
