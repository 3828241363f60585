/*
 * Gives each calculator input kind an int code and maps codes back to constants. Input_Null sets 0
 * and each later constant takes the next counter value, so the codes run from 0 for Input_Null to
 * 15 for ERROR.
 */
package com.melvilor.tools;

/**计算器的输入类型*/
public enum CalcInputKind
{
	Input_Null(0),
	Input_Number,							//常数
	Input_Point,							//小数点
	Input_Pi,								//pi
	Input_Operator_Sqrt,					//根号
	Input_Operator_Tan,						//tan
	Input_Operator_Cos,						//cos
	Input_Operator_Sin,						//sin
	Input_Operator_Bracket_Left,			//左括号
	Input_Operator_Bracket_Right,			//右括号
	Input_Operator_Add,						//加号
	Input_Operator_Sub,						//减号
	Input_Operator_Multiply,				//乘号
	Input_Operator_Divide,					//除号
	Equal,									//等号
	ERROR
	;

	private final int value;
	public int getValue() { return value; }

	CalcInputKind(int value) {
		this.value = value;
		InputOrdinalCounter.nextValue = value + 1;
	}

	CalcInputKind() {
		this.value = InputOrdinalCounter.nextValue++;
	}

	public static CalcInputKind fromValue(int value){
		CalcInputKind[] values = CalcInputKind.class.getEnumConstants();

		// Fast path: when the code equals the constant's position, the array index is used
		// directly. Otherwise a linear scan runs, and an unknown code throws
		// IllegalArgumentException.
		if(value < values.length && value >= 0 && values[value].getValue() == value)
		{
			return values[value];
		}

		for(CalcInputKind enumValue: CalcInputKind.class.getEnumConstants())
		{
			if(enumValue.getValue() == value)
			{
				return enumValue;
			}
		}
		throw new IllegalArgumentException("No enum " + CalcInputKind.class + " with value " + value);
	}

	/**
	 * Keeps the counter outside the enum because an enum constructor may not read the enum's own
	 * static fields.
	 */
	private static class InputOrdinalCounter
	{
		private static int nextValue = 0;
	}
}
