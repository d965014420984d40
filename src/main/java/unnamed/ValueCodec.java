/*
 * Encodes and decodes values as one tag byte followed by the value's own stream. The group
 * occupies the low three bits (1 simple data, 2 operators, 3 widgets, 7 everything else), and the
 * type id occupies the bits above. writeRequiredValue picks the tag from a chain of instanceof
 * tests and then lets the value write itself. The read methods read the tag, call createValue to
 * build an empty instance of the matching class, and then let that instance read itself. A zero
 * tag marks null, but only for readValue and writeValue.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary codec for tagged values. Each value is preceded by one byte
 * that holds its group in the low three bits and its type id in the
 * remaining bits; the reader allocates the matching instance and lets
 * it read its own payload.
 */
public abstract class ValueCodec {
	/**
	 * Only the protected constructor sets this field. The static methods take their reader or
	 * writer as an argument and do not use it.
	 */
	protected OutputStream output;
	
	protected ValueCodec(OutputStream out) {
		this.output = out;
	}
	
	public ValueCodec() {
	}
	
	/**
	 * Read one tagged value, or null if the tag byte is zero.
	 */
	public static Assignable readValue(InputReader in) throws IOException {
		byte tag = in.readByte();
		
		// null marker
		if(tag == 0) return null;
		
		// createValue throws ProtocolException for any nonzero tag it does not recognise, so the
		// value's read is never reached with a null instance.
		Assignable val = createValue(tag);
		val.read(in);
		return val;
	}
	
	/**
	 * A tagged widget whose style is kept outside its own stream: the reader hands the style in.
	 * A zero tag gives null; otherwise the widget takes the style before it reads itself.
	 */
	public static Widget readValue(InputReader in, Style style) throws IOException {
		byte tag = in.readByte();
		// Zero never collides with a real tag, because every tag written by writeRequiredValue has
		// a nonzero group in its low bits.
		if (tag == 0) {
			return null;
		}
		// A tag from a non-widget group passes createValue but fails this cast with a
		// ClassCastException.
		Widget widget = (Widget) createValue(tag);
		// The style is assigned before read(in), so the widget's own read can already use it.
		widget.layout = style;
		widget.read(in);
		return widget;
	}
	
	/**
	 * Write a tagged value, or a zero byte if the value is null.
	 */
	public static void writeValue(OutputWriter out, Assignable val)
	throws IOException {
		// null flag
		if(val == null) {
			// This zero byte is the null marker that readValue tests for.
			out.writeByte(0);
		} else {
			writeRequiredValue(out, val);
		}
	}
	
	/**
	 * Unlike readValue, this method has no null marker. A zero tag lands in createValue's default
	 * group and raises ProtocolException.
	 */
	public static Assignable readRequiredValue(InputReader in) throws IOException {
		byte tag = in.readByte();
		Assignable result = createValue(tag);
		result.read(in);
		return result;
	}
	
	/**
	 * The first instanceof test that matches decides the type id. A class that passes several
	 * tests therefore gets the earliest one's id, and reordering a chain can change the bytes on
	 * the wire.
	 */
	public static void writeRequiredValue(OutputWriter out, Assignable val)
	throws IOException {
		byte type;
		
		Assignable raw = val;
		if(raw instanceof SelfAssignable) {
			SelfAssignable cell = (SelfAssignable)raw;
			if(cell instanceof IntValue) {
				
				type = 1;
				
			} else if(cell instanceof ByteFlags) {
				
				type = 2;
				
			} else if(cell instanceof LongValue) {
				
				type = 3;
				
			} else if(cell instanceof ShortValue) {
				
				type = 4;
				
			} else if(cell instanceof FloatValue) {
				
				type = 5;
				
			} else if(cell instanceof BooleanValue) {
				
				type = 6;
				
			} else if(cell instanceof TextValue) {
				
				type = 7;
				
			} else {
				throw new ProtocolException("SimpleData Type="
											+ ErrorLog.describe(cell));
			}
			
			// The id is shifted above the three group bits. Example: IntValue has id 1, giving 1
			// << 3 = 8, and 8 | 1 = 9.
			type = (byte)(type << 3);
			type |= 1; // gr=1
		} else if(raw instanceof BinaryExpr) {
			BinaryExpr cell = (BinaryExpr)raw;
			if(cell instanceof AddExpression) {
				
				type = 1;
				
			} else if(cell instanceof Subtract) {
				
				type = 2;
				
			} else if(cell instanceof Multiply) {
				
				type = 3;
				
			} else if(cell instanceof Divide) {
				
				type = 4;
				
			} else if(cell instanceof ModuloExpression) {
				
				type = 5;
				
			} else if(cell instanceof LessThanExpression) {
				
				type = 6;
				
			} else if(cell instanceof LessEqualNode) {
				
				type = 7;
				
			} else if(cell instanceof GreaterThanNode) {
				
				type = 8;
				
			} else if(cell instanceof GreaterEqualOp) {
				
				type = 9;
				
			} else if(cell instanceof LogicalAnd) {
				
				type = 10;
				
			} else if(cell instanceof OrExpression) {
				
				type = 11;
				
			} else if(cell instanceof Assignment) {
				
				type = 12;
				
			} else if(cell instanceof NotEqual) {
				
				type = 13;
				
			} else if(cell instanceof Equal) {
				
				type = 14;
				
			} else if(cell instanceof AddAssign) {
				
				type = 15;
				
			} else if(cell instanceof SubtractAssign) {
				
				type = 16;
				
			} else if(cell instanceof MultiplyAssign) {
				
				type = 17;
				
			} else if(cell instanceof DivideAssign) {
				
				type = 18;
				
			} else if(cell instanceof RemainderAssign) {
				
				type = 19;
				
			} else if(cell instanceof BitAnd) {
				
				type = 20;
				
			} else if(cell instanceof BitwiseOrOperator) {
				
				type = 21;
				
			} else if(cell instanceof XorOperation) {
				
				type = 22;
				
			} else if(cell instanceof ShiftLeftExpression) {
				
				type = 23;
				
			} else if(cell instanceof ShiftRight) {
				
				type = 24;
				
			} else if(cell instanceof ShiftRightUnsigned) {
				
				type = 25;
				
			} else {
				throw new ProtocolException("Operator Type="
											+ ErrorLog.describe(cell));
			}
			
			// Example: AddAssign has id 15, giving 15 << 3 = 120, and 120 | 2 = 122. Ids go up to
			// 25 here, so the result still fits in eight bits.
			type = (byte)(type << 3);
			type |= 2; // gr=2
		} else if(val instanceof Widget) {
			Widget cell = (Widget)raw;
			// The labelled block lets the special-case ids 26 to 29 skip the general chain below.
			// Any value that misses them falls through to that chain.
			found: {
				// container subclasses are checked before the general types
				if(cell instanceof BaseItem) {
					if(cell instanceof WindowPanel) {
						type = 26;
						break found;
					}
					if(cell instanceof ListPanel) {
						type = 27;
						break found;
					}
					if(cell instanceof BooleanOption) {
						if(cell instanceof SoftKeyBar) {
							type = 28;
							// A BooleanOption that is neither SoftKeyBar nor SpriteList falls
							// through to the general checks below.
							break found;
						}
						if(cell instanceof SpriteList) {
							type = 29;
							break found;
						}
					}
				}
				
				if(cell instanceof TextElement) {
					
					type = 1;
					
				} else if(cell instanceof HorizontalRule) {
					
					type = 2;
					
				} else if(cell instanceof GapItem) {
					
					type = 3;
					
				} else if(cell instanceof TabItem) {
					
					type = 20;
					
				} else if(cell instanceof ElapsedTimeItem) {
					
					type = 23;
					
				} else if(cell instanceof CheckBox) {
					
					type = 6;
					
				} else if(cell instanceof Node) {
					
					type = 7;
					
				} else if(cell instanceof DropDownBox) {
					
					type = 8;
					
				} else if(cell instanceof TextItem) {
					
					type = 9;
					
				} else if(cell instanceof GameMap) {
					
					type = 10;
					
				} else if(cell instanceof StatusPanel) {
					
					type = 22;
					
				} else if(cell instanceof SelectableList) {
					
					type = 24;
					
				} else if(cell instanceof Panel) {
					
					type = 21;
					
				} else if(cell instanceof Page) {
					
					type = 25;
					
				} else if(cell instanceof ListNode) {
					
					type = 11;
					
				} else if(cell instanceof LocalScope) {
					
					type = 19;
					
				} else if(cell instanceof ScrollPane) {
					
					type = 12;
					
				} else if(cell instanceof ScreenItem) {
					
					type = 13;
					
				} else if(cell instanceof ReloadableElement) {
					
					type = 5;
					
				} else if(cell instanceof TriPanel) {
					
					type = 30;
					
				} else if(cell instanceof TriPanel) {
					
					type = 18;
					
				} else if(cell instanceof FpsCounter) {
					
					type = 14;
					
				} else if(cell instanceof MemoryMonitor) {
					
					type = 16;
					
				} else {
					throw new ProtocolException("Operator Type="
												+ ErrorLog.describe(cell));
				}
			}
			
			// Example: WindowPanel has id 26, giving 26 << 3 = 208, and 208 | 3 = 211. As a Java
			// byte this is stored as -45, and createValue maps it back to 211.
			type = (byte)(type << 3);
			type |= 3; // gr=3
		} else {
			// This is the catch-all group. A value outside all four chains fails with
			// ProtocolException before any byte is written.
			Assignable cell = raw;
			if(cell instanceof TargetedMessage) {
				
				type = 1;
				
			} else if(cell instanceof SelectionItem) {
				
				type = 2;
				
			} else if(cell instanceof EntryTable) {
				
				type = 3;
				
			} else if(cell instanceof DataItem) {
				
				type = 4;
				
			} else if(cell instanceof ReferenceValue) {
				
				type = 5;
				
			} else if(cell instanceof ForStatement) {
				
				type = 6;
				
			} else if(cell instanceof PairSequence) {
				
				type = 7;
				
			} else if(cell instanceof NullItem) {
				
				type = 8;
				
			} else {
				throw new ProtocolException("Else Type="
											+ ErrorLog.describe(cell));
			}
			
			// Example: NullItem has id 8, giving 8 << 3 = 64, and 64 | 7 = 71.
			type = (byte)(type << 3);
			type |= 7; // gr=7
		}
		// The tag goes out before the payload, matching readValue, which needs the tag to build
		// the instance that then reads the payload.
		out.writeByte(type);
		val.write(out);
	}
	
	/**
	 * This maps a tag to a new, empty instance without reading anything. The caller must then call
	 * read on the result to fill it.
	 */
	public static Assignable createValue(int origID)
	throws ProtocolException {
		// origID arrives as a sign-extended byte from the read methods. Tags of 128 and above
		// therefore arrive negative and are masked here before decoding.
		int ID = origID;
		// a sign-extended tag byte is reduced to its low eight bits
		if(ID < 0) ID &= 0xFF;
		Assignable res = null;
		ProtocolException eX = null;
		// Only groups 1, 2, 3 and 7 are decoded. Groups 0, 4, 5 and 6 go to the default branch,
		// which names both the id and the group in its message.
		switch(ID & 0x07) {
		
		case 1: // SimpleData
		{
			// After masking, ID is at most 255, so ID >>> 3 is at most 31. Example: 211 >>> 3 =
			// 26, which gives WindowPanel.
			switch((ID >>> 3)) {
			
			case 1:
				res = new IntValue();
				break;
			
			case 2:
				res = new ByteFlags();
				break;
			
			case 3:
				res = new LongValue();
				break;
			
			case 4:
				res = new ShortValue();
				break;
			
			case 5:
				res = new FloatValue();
				break;
			
			case 6:
				res = new BooleanValue();
				break;
			
			case 7:
				res = new TextValue();
				break;
			
			default:
				eX = new ProtocolException("SimpleData ID="
									   	   + (ID >>> 3));
				break;
			}
			break;
		}
		
		case 2: // Operator
		{
			// These ids must stay equal to the ids assigned to the same classes in
			// writeRequiredValue's operator chain, or a written value reads back as a different
			// class.
			switch((ID >>> 3)) {
			
			case 1:
				res = new AddExpression();
				break;
			
			case 2:
				res = new Subtract();
				break;
			
			case 3:
				res = new Multiply();
				break;
			
			case 4:
				res = new Divide();
				break;
			
			case 5:
				res = new ModuloExpression();
				break;
			
			case 6:
				res = new LessThanExpression();
				break;
			
			case 7:
				res = new LessEqualNode();
				break;
			
			case 8:
				res = new GreaterThanNode();
				break;
			
			case 9:
				res = new GreaterEqualOp();
				break;
			
			case 10:
				res = new LogicalAnd();
				break;
			
			case 11:
				res = new OrExpression();
				break;
			
			case 12:
				res = new Assignment();
				break;
			
			case 13:
				res = new NotEqual();
				break;
			
			case 14:
				res = new Equal();
				break;
			
			case 15:
				res = new AddAssign();
				break;
			
			case 16:
				res = new SubtractAssign();
				break;
			
			case 17:
				res = new MultiplyAssign();
				break;
			
			case 18:
				res = new DivideAssign();
				break;
			
			case 19:
				res = new RemainderAssign();
				break;
			
			case 20:
				res = new BitAnd();
				break;
			
			case 21:
				res = new BitwiseOrOperator();
				break;
			
			case 22:
				res = new XorOperation();
				break;
			
			case 23:
				res = new ShiftLeftExpression();
				break;
			
			case 25:
				res = new ShiftRightUnsigned();
				break;
			
			case 24:
			case 34:
				res = new ShiftRight();
				break;
			
			default:
				eX = new ProtocolException("Operator ID="
									   	   + (ID >>> 3));
				break;
			}
			break;
		}
		
		case 3: // Widget
		{
			// This switch has no cases for ids 4, 13, 15 and 17. The tags for those ids end in the
			// default branch.
			switch((ID >>> 3)) {
			
			case 1:
				res = new TextElement();
				break;
			
			case 2:
				res = new HorizontalRule();
				break;
			
			case 3:
				res = new GapItem();
				break;
			
			case 5:
				res = new ReloadableElement();
				break;
			
			case 6:
				res = new CheckBox();
				break;
			
			case 7:
				res = new Node();
				break;
			
			case 8:
				res = new DropDownBox();
				break;
			
			case 9:
				res = new TextItem();
				break;
			
			case 10:
				res = new GameMap();
				break;
			
			case 11:
				res = new ListNode();
				break;
			
			case 12:
				res = new ScrollPane();
				break;
			
			case 14:
				res = new FpsCounter();
				break;
			
			case 16:
				res = new MemoryMonitor();
				break;
			
			case 18:
				res = new TriPanel();
				break;
			
			case 19:
				res = new LocalScope();
				break;
			
			case 20:
				res = new TabItem();
				break;
			
			case 21:
				res = new Panel();
				break;
			
			case 22:
				res = new StatusPanel();
				break;
			
			case 23:
				res = new ElapsedTimeItem();
				break;
			
			case 24:
				res = new SelectableList();
				break;
			
			case 25:
				res = new Page();
				break;
			
			case 26:
				res = new WindowPanel();
				break;
			
			case 27:
				res = new ListPanel();
				break;
			
			case 28:
				res = new SoftKeyBar();
				break;
			
			case 29:
				res = new SpriteList();
				break;
			
			case 30:
				res = new TriPanel();
				break;
			
			default:
				eX = new ProtocolException("Operator ID="
									   	   + (ID >>> 3));
				break;
			}
			break;
		}
		
		case 7: // Else
		{
			switch((ID >>> 3)) {
			
			case 1:
				res = new TargetedMessage();
				break;
			
			case 2:
				res = new SelectionItem();
				break;
			
			case 3:
				res = new EntryTable();
				break;
			
			case 4:
				res = new DataItem();
				break;
			
			case 5:
				res = new ReferenceValue();
				break;
			
			case 6:
				res = new ForStatement();
				break;
			
			case 7:
				res = new PairSequence();
				break;
			
			case 8:
				res = new NullItem();
				break;
			
			default:
				eX = new ProtocolException("Operator ID="
									   	   + (ID >>> 3));
				break;
			}
			break;
		}
		
		default:
			eX = new ProtocolException("NewOperatorID="
								   	   + (ID >>> 3) + " gr="
								   	   + (ID & 0x07));
		}
		
		// res is null only when a default branch ran, and each default branch sets eX. So the
		// exception thrown here is never null.
		if(res == null) throw eX;
		return res;
	}
}
