/*
 * Gives each calculator token type an int code in declaration order. NULL_TYPE is set to 0 and
 * each later constant takes the next value from the nested counter, so INT_TYPE is 1 and ERROR is
 * 14.
 */
package com.melvilor.tools;

/**计算器的Token类型*/
public enum CalcTokenType
{
	NULL_TYPE(0),
	INT_TYPE,									//常数
	DOUBLE_TYPE,								//常数
	PI_TYPE,									//pi
	OPERATOR_Sqrt_TYPE,							//根号
	OPERATOR_Tan_TYPE,							//tan
	OPERATOR_Cos_TYPE,							//cos
	OPERATOR_Sin_TYPE,							//sin
	OPERATOR_Bracket_Left_TYPE,					//左括号
	OPERATOR_Bracket_Right_TYPE,				//右括号
	OPERATOR_Add_TYPE,							//加号
	OPERATOR_Sub_TYPE,							//减号
	OPERATOR_Multiply_TYPE,						//乘号
	OPERATOR_Divide_TYPE,						//除号
	ERROR
	;

	private final int value;
	public int getValue() { return value; }

	CalcTokenType(int value) {
		this.value = value;
		TypeOrdinalCounter.nextValue = value + 1;
	}

	CalcTokenType() {
		this.value = TypeOrdinalCounter.nextValue++;
	}

	private static class TypeOrdinalCounter
	{
		private static int nextValue = 0;
	}
}
