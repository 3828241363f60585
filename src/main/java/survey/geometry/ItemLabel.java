package survey.geometry;

//记录测站及测点信息
public class ItemLabel 
{
        public String title;              //名称、点号
        public String code;               //编码
        public String note;               //附加注释
        public String description;        //描述

        public ItemLabel()
	{
	  // Only note starts as an empty string, and the other fields stay null.
	  note = "";
	}
};
