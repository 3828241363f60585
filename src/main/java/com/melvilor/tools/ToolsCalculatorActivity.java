package com.melvilor.tools;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;

import java.util.ArrayList;

/**
 * Calculator with + - × ÷, brackets, pi, square root and sin/cos/tan of angles in degrees. Each
 * key adds one token; "=" evaluates the expression with the usual precedence.
 */
public class ToolsCalculatorActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final int[] DIGIT_IDS = { R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
			R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9 };

	/** The expression as tokens; numbers are kept as their typed text. */
	private final ArrayList<CalcTokenType> tokenTypes = new ArrayList<>();
	private final ArrayList<String> tokenTexts = new ArrayList<>();

	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_calculator);

		for (int id : DIGIT_IDS)
		{
			setClickListenerById(id, this);
		}
		int[] keyIds = { R.id.button_Point, R.id.button_Pi, R.id.button_Sqrt, R.id.button_Tan, R.id.button_Cos, R.id.button_Sin,
				R.id.button_BracketLeft, R.id.button_BracketRight, R.id.button_Add, R.id.button_Sub, R.id.button_Multiply,
				R.id.button_Divide, R.id.button_Equal, R.id.button_Clear, R.id.button_Delete };
		for (int id : keyIds)
		{
			setClickListenerById(id, this);
		}
	}

	/** The digit of a digit key, -1 for other keys. */
	private int digitOf(int id)
	{
		for (int i = 0; i < DIGIT_IDS.length; i++)
		{
			if (DIGIT_IDS[i] == id)
			{
				return i;
			}
		}
		return -1;
	}

	private CalcInputKind toInputKind(int id)
	{
		if (digitOf(id) >= 0)
		{
			return CalcInputKind.Input_Number;
		}
		if (id == R.id.button_Point) return CalcInputKind.Input_Point;
		if (id == R.id.button_Pi) return CalcInputKind.Input_Pi;
		if (id == R.id.button_Sqrt) return CalcInputKind.Input_Operator_Sqrt;
		if (id == R.id.button_Tan) return CalcInputKind.Input_Operator_Tan;
		if (id == R.id.button_Cos) return CalcInputKind.Input_Operator_Cos;
		if (id == R.id.button_Sin) return CalcInputKind.Input_Operator_Sin;
		if (id == R.id.button_BracketLeft) return CalcInputKind.Input_Operator_Bracket_Left;
		if (id == R.id.button_BracketRight) return CalcInputKind.Input_Operator_Bracket_Right;
		if (id == R.id.button_Add) return CalcInputKind.Input_Operator_Add;
		if (id == R.id.button_Sub) return CalcInputKind.Input_Operator_Sub;
		if (id == R.id.button_Multiply) return CalcInputKind.Input_Operator_Multiply;
		if (id == R.id.button_Divide) return CalcInputKind.Input_Operator_Divide;
		if (id == R.id.button_Equal) return CalcInputKind.Equal;
		return CalcInputKind.Input_Null;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.button_Clear)
		{
			tokenTypes.clear();
			tokenTexts.clear();
			setTextById(R.id.textView_Result, "");
		}
		else if (id == R.id.button_Delete)
		{
			removeLastChar();
		}
		else
		{
			CalcInputKind kind = toInputKind(id);
			if (CalcInputKind.Equal == kind)
			{
				setTextById(R.id.textView_Result, evaluateText());
				return;
			}
			addInput(kind, kind == CalcInputKind.Input_Number ? String.valueOf(digitOf(id)) : "");
		}
		showExpression();
	}

	private void addInput(CalcInputKind kind, String digit)
	{
		int last = tokenTypes.size() - 1;
		boolean lastIsNumber = last >= 0 && (tokenTypes.get(last) == CalcTokenType.INT_TYPE || tokenTypes.get(last) == CalcTokenType.DOUBLE_TYPE);
		switch (kind)
		{
		case Input_Number:
			if (lastIsNumber)
			{
				tokenTexts.set(last, tokenTexts.get(last) + digit);
			}
			else
			{
				addToken(CalcTokenType.INT_TYPE, digit);
			}
			break;
		case Input_Point:
			// One decimal point a number; a point on its own starts "0.".
			if (!lastIsNumber)
			{
				addToken(CalcTokenType.DOUBLE_TYPE, "0.");
			}
			else if (tokenTypes.get(last) == CalcTokenType.INT_TYPE)
			{
				tokenTypes.set(last, CalcTokenType.DOUBLE_TYPE);
				tokenTexts.set(last, tokenTexts.get(last) + ".");
			}
			break;
		case Input_Pi: addToken(CalcTokenType.PI_TYPE, "π"); break;
		case Input_Operator_Sqrt: addToken(CalcTokenType.OPERATOR_Sqrt_TYPE, "√"); break;
		case Input_Operator_Tan: addToken(CalcTokenType.OPERATOR_Tan_TYPE, "tan"); break;
		case Input_Operator_Cos: addToken(CalcTokenType.OPERATOR_Cos_TYPE, "cos"); break;
		case Input_Operator_Sin: addToken(CalcTokenType.OPERATOR_Sin_TYPE, "sin"); break;
		case Input_Operator_Bracket_Left: addToken(CalcTokenType.OPERATOR_Bracket_Left_TYPE, "("); break;
		case Input_Operator_Bracket_Right: addToken(CalcTokenType.OPERATOR_Bracket_Right_TYPE, ")"); break;
		case Input_Operator_Add: addToken(CalcTokenType.OPERATOR_Add_TYPE, "+"); break;
		case Input_Operator_Sub: addToken(CalcTokenType.OPERATOR_Sub_TYPE, "-"); break;
		case Input_Operator_Multiply: addToken(CalcTokenType.OPERATOR_Multiply_TYPE, "×"); break;
		case Input_Operator_Divide: addToken(CalcTokenType.OPERATOR_Divide_TYPE, "÷"); break;
		default: break;
		}
	}

	private void addToken(CalcTokenType type, String text)
	{
		tokenTypes.add(type);
		tokenTexts.add(text);
	}

	private void removeLastChar()
	{
		int last = tokenTypes.size() - 1;
		if (last < 0)
		{
			return;
		}
		String text = tokenTexts.get(last);
		boolean isNumber = tokenTypes.get(last) == CalcTokenType.INT_TYPE || tokenTypes.get(last) == CalcTokenType.DOUBLE_TYPE;
		if (isNumber && text.length() > 1)
		{
			tokenTexts.set(last, text.substring(0, text.length() - 1));
			tokenTypes.set(last, tokenTexts.get(last).contains(".") ? CalcTokenType.DOUBLE_TYPE : CalcTokenType.INT_TYPE);
		}
		else
		{
			tokenTypes.remove(last);
			tokenTexts.remove(last);
		}
	}

	private void showExpression()
	{
		StringBuilder builder = new StringBuilder();
		for (String text : tokenTexts)
		{
			builder.append(text);
		}
		setTextById(R.id.textView_Expression, builder.toString());
	}

	/** The value of the expression, or "ERROR" when it cannot be evaluated. */
	String evaluateText()
	{
		position = 0;
		try
		{
			double value = parseSum();
			if (position != tokenTypes.size() || Double.isNaN(value) || Double.isInfinite(value))
			{
				return CalcTokenType.ERROR.name();
			}
			return TextUtil.formatDoubleAuto(value, true);
		}
		catch (RuntimeException e)
		{
			return CalcTokenType.ERROR.name();
		}
	}

	private CalcTokenType peek()
	{
		return position < tokenTypes.size() ? tokenTypes.get(position) : CalcTokenType.NULL_TYPE;
	}

	private double parseSum()
	{
		double value = parseProduct();
		while (peek() == CalcTokenType.OPERATOR_Add_TYPE || peek() == CalcTokenType.OPERATOR_Sub_TYPE)
		{
			boolean add = tokenTypes.get(position++) == CalcTokenType.OPERATOR_Add_TYPE;
			double right = parseProduct();
			value = add ? value + right : value - right;
		}
		return value;
	}

	private double parseProduct()
	{
		double value = parseFactor();
		while (peek() == CalcTokenType.OPERATOR_Multiply_TYPE || peek() == CalcTokenType.OPERATOR_Divide_TYPE)
		{
			boolean multiply = tokenTypes.get(position++) == CalcTokenType.OPERATOR_Multiply_TYPE;
			double right = parseFactor();
			value = multiply ? value * right : value / right;
		}
		return value;
	}

	private double parseFactor()
	{
		CalcTokenType type = peek();
		switch (type)
		{
		case INT_TYPE:
		case DOUBLE_TYPE:
			return Double.parseDouble(tokenTexts.get(position++));
		case PI_TYPE:
			position++;
			return Math.PI;
		case OPERATOR_Sub_TYPE:
			position++;
			return -parseFactor();
		case OPERATOR_Sqrt_TYPE:
			position++;
			return Math.sqrt(parseFactor());
		case OPERATOR_Sin_TYPE:
			position++;
			return Math.sin(Math.toRadians(parseFactor()));
		case OPERATOR_Cos_TYPE:
			position++;
			return Math.cos(Math.toRadians(parseFactor()));
		case OPERATOR_Tan_TYPE:
			position++;
			return Math.tan(Math.toRadians(parseFactor()));
		case OPERATOR_Bracket_Left_TYPE:
		{
			position++;
			double value = parseSum();
			// A missing closing bracket at the end is accepted.
			if (peek() == CalcTokenType.OPERATOR_Bracket_Right_TYPE)
			{
				position++;
			}
			else if (position < tokenTypes.size())
			{
				throw new IllegalStateException();
			}
			return value;
		}
		default:
			throw new IllegalStateException();
		}
	}
}
