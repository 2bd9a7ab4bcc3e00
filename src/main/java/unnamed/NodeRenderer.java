/*
 * A visitor whose kind selects how one node type of a parsed document tree is written into the
 * sink's span text builder. Most branches record the start offset, visit the children, put
 * properties on sink.props and then call renderNode(node, start), so spans cover the text written
 * since start. Block nodes are bracketed by ensureTrailingNewline before and appendLineBreak
 * after. Properties must be set before renderNode, because renderNode is what reads them.
 * defaultInstance uses kind 0.
 */
package unnamed;

import java.util.Map;

public final class NodeRenderer implements NodeVisitor {
   public static final NodeRenderer defaultInstance = new NodeRenderer(0);
   public final int kind;

   public NodeRenderer(int kind) {
      this.kind = kind;
   }

   @Override
   public final void render(RecordingSessionStore sink, Node owner) {
       switch (this.kind) {
           case 0:
               // Kind 0 writes the children followed by a raw newline, with no span and no leading
               // newline check.
               sink.visitChildren((ParagraphNode)owner);
               ((SpanTextBuilder)sink.builder).text.append("\n");
               break;

           case 1: {
               ThematicBreakNode thematicBreak = (ThematicBreakNode)owner;
               sink.ensureTrailingNewline();
               int start = sink.textLength();
               ((SpanTextBuilder)sink.builder).append('\u00a0');
               sink.renderNode(thematicBreak, start);
               sink.appendLineBreak(thematicBreak);
               break;
           }

           case 2: {
               HeadingNode heading = (HeadingNode)owner;
               sink.ensureTrailingNewline();
               int start = sink.textLength();
               sink.visitChildren(heading);
               // The level is set after the children are written and before renderNode, so the
               // heading span is built with it.
               ListUtils.HEADING_LEVEL.set((ViewCompatHelper)sink.props, heading.level);
               sink.renderNode(heading, start);
               sink.appendLineBreak(heading);
               break;
           }

           case 3: {
               SoftBreakNode softBreak = (SoftBreakNode)owner;
               ((SpanTextBuilder)sink.builder).append(' ');
               break;
           }

           case 4: {
               HardBreakNode hardBreak = (HardBreakNode)owner;
               sink.ensureTrailingNewline();
               break;
           }

           case 5: {
               Node paragraph = (ParagraphNode)owner;
               // A paragraph whose grandparent is a compact FlaggedWorkerBase (paragraph, then
               // item, then list) gets no surrounding newlines, which keeps each item of a tight
               // list on one line.
               boolean inCompactList = false;
               Node parent = (BlockNode)paragraph.parent;
               if (parent != null) {
                   BlockNode grandParent = (BlockNode)parent.parent;
                   if (grandParent instanceof FlaggedWorkerBase) {
                       inCompactList = ((FlaggedWorkerBase)grandParent).compact;
                   }
               }

               if (!inCompactList) {
                   sink.ensureTrailingNewline();
               }

               int start = sink.textLength();
               sink.visitChildren(paragraph);
               ListUtils.PARAGRAPH_IN_COMPACT_LIST.set((ViewCompatHelper)sink.props, inCompactList);
               sink.renderNode(paragraph, start);
               if (!inCompactList) {
                   sink.appendLineBreak(paragraph);
               }
               break;
           }

           case 6: {
               LinkNode link = (LinkNode)owner;
               int start = sink.textLength();
               sink.visitChildren(link);
               String destination = link.destination;
               ListUtils.LINK_DESTINATION.set((ViewCompatHelper)sink.props, destination);
               sink.renderNode(link, start);
               break;
           }

           case 7: {
               StrongEmphasisNode strong = (StrongEmphasisNode)owner;
               int start = sink.textLength();
               sink.visitChildren(strong);
               sink.renderNode(strong, start);
               break;
           }

           case 8: {
               EmphasisNode emphasis = (EmphasisNode)owner;
               int start = sink.textLength();
               sink.visitChildren(emphasis);
               sink.renderNode(emphasis, start);
               break;
           }

           case 9: {
               BlockQuoteNode quote = (BlockQuoteNode)owner;
               sink.ensureTrailingNewline();
               int start = sink.textLength();
               sink.visitChildren(quote);
               sink.renderNode(quote, start);
               sink.appendLineBreak(quote);
               break;
           }

           case 10: {
               CodeNode code = (CodeNode)owner;
               int start = sink.textLength();
               SpanTextBuilder builder = (SpanTextBuilder)sink.builder;
               // Inline code is padded with a no-break space on each side, and the span covers the
               // padding too; the literal "x" adds three characters.
               builder.text.append('\u00a0').append(code.literal);
               builder.append('\u00a0');
               sink.renderNode(code, start);
               break;
           }

           case 11: {
               FencedCodeNode fenced = (FencedCodeNode)owner;
               // Fenced blocks pass their info string; indented blocks below pass null and share
               // the same code block rendering.
               CodeBlockRenderer.visitCodeBlock(sink, fenced.info, fenced.literal, fenced);
               break;
           }

           case 12: {
               IndentedCodeNode indented = (IndentedCodeNode)owner;
               CodeBlockRenderer.visitCodeBlock(sink, null, indented.literal, indented);
               break;
           }

           case 13: {
               SpanTextBuilder builder = (SpanTextBuilder)sink.builder;
               ImageNode image = (ImageNode)owner;
               RenderConfiguration config = (RenderConfiguration)sink.configuration;
               // Image spans apply only when a factory is registered for ImageNode; without one,
               // only the alt text children are written.
               SpanFactory factory = (SpanFactory)((Map)config.spanRegistry.factoryMap).get(ImageNode.class);
               if (factory == null) {
                   sink.visitChildren(image);
               } else {
                   int start = sink.textLength();
                   sink.visitChildren(image);
                   // an image without alt text still needs a character to carry its span
                   if (start == sink.textLength()) {
                       builder.append('\ufffc');
                   }

                   boolean isLink = (Node)image.parent instanceof LinkNode;
                   DestinationProcessor processor = config.destinationProcessor;
                   String destination = image.destination;
                   processor.getClass();
                   ViewCompatHelper props = (ViewCompatHelper)sink.props;
                   ImageProps.DESTINATION.set(props, destination);
                   ImageProps.REPLACEMENT_TEXT_IS_LINK.set(props, isLink);
                   // Image size is set to null on every image, so no earlier value is left in the
                   // shared props.
                   ImageProps.IMAGE_SIZE.set(props, null);
                   Object spans = factory.getSpans(config, props);
                   StringBuilder text = builder.text;
                   int end = text.length();
                   int length = text.length();
                   // After the placeholder is added, end is always greater than start, so this
                   // guard only rejects out-of-range offsets.
                   if (end > start && start >= 0 && end <= length) {
                       SpanTextBuilder.setSpans(builder, spans, start, end);
                   }
               }
               break;
           }

           case 14: {
               Node item = (ListItemNode)owner;
               PropertyKey itemType = ListUtils.LIST_ITEM_TYPE;
               int start = sink.textLength();
               ViewCompatHelper props = (ViewCompatHelper)sink.props;
               sink.visitChildren(item);
               BlockNode parent = (BlockNode)(Node)item.parent;
               if (parent instanceof OrderedListNode) {
                   OrderedListNode ordered = (OrderedListNode)parent;
                   // The number is read from the parent list and then incremented, so items of a
                   // list starting at 1 are numbered 1, 2, 3; nested lists keep their own
                   // counters.
                   int number = ordered.nextNumber;
                   itemType.set(props, ListItemType.ORDERED);
                   ListUtils.ORDERED_NUMBER.set(props, number);
                   ordered.nextNumber++;
               } else {
                   itemType.set(props, ListItemType.BULLET);
                   PropertyKey bulletLevel = ListUtils.BULLET_LEVEL;
                   int level = 0;
                   // Counts ListItemNode ancestors from the item's parent upward: a top-level item
                   // gets level 0, and an item in a list nested inside another item gets level 1.
                   for (Node ancestor = (BlockNode)(Node)item.parent; ancestor != null; ancestor = ancestor.getParent()) {
                       if (ancestor instanceof ListItemNode) {
                           level++;
                       }
                   }
                   bulletLevel.set(props, level);
               }
               sink.renderNode(item, start);
               // The newline goes only between items, never after the last one.
               if ((Node)item.next != null) {
                   sink.ensureTrailingNewline();
               }
               break;
           }

           default: {
               // Other nodes are rendered as generic blocks: newline, children, span, then a line
               // break.
               sink.ensureTrailingNewline();
               int start = sink.textLength();
               sink.visitChildren(owner);
               sink.renderNode(owner, start);
               sink.appendLineBreak(owner);
               break;
           }
       }
   }
}
